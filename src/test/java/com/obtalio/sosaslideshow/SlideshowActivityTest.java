/*
 * Runs SlideshowActivity on pictures written by AppTest and rows inserted straight into the
 * database, moving time with tick and waitFor. It covers the empty screen and its buttons, and the
 * pace of slides set by duration. It also covers scaling, EXIF turning under the autorotation and
 * fullscreen settings, and the controls that a tap shows. The remaining tests cover the remove
 * dialog and the clock settings applied on resume. Each test's pictures have distinct sizes, since
 * shown() identifies a slide by its size.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

public class SlideshowActivityTest extends AppTest {

	@Test
	public void withoutPicturesShowsTheEmptyScreenWhoseButtonsLeadOn() {
		// The empty screen's hint animations never end, so frames are paused before launch.
		pauseFrames();
		SlideshowActivity slideshow = launch();
		// On the empty screen, both hint texts carry an animation.
		assertNotNull(slideshow.findViewById(R.id.empty_slide_horizontal_anim_text).getAnimation());
		assertNotNull(slideshow.findViewById(R.id.empty_slide_vertical_anim_text).getAnimation());
		assertEquals(slideshow.getString(R.string.no_image_msg), ((TextView) slideshow.findViewById(R.id.empty_slide_text)).getText().toString());

		slideshow.findViewById(R.id.quickstartButton).performClick();
		Intent quickstart = shadowOf(slideshow).getNextStartedActivity();
		assertEquals(ImageDeliver.class.getName(), quickstart.getComponent().getClassName());
		// Quickstart targets ImageDeliver with isQuickstart set to true.
		assertTrue(quickstart.getBooleanExtra("isQuickstart", false));

		slideshow.findViewById(R.id.addphotoButton).performClick();
		Intent gallery = shadowOf(slideshow).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		assertEquals(MediaStore.AUTHORITY, gallery.getData().getAuthority());

		slideshow.findViewById(R.id.introButton).performClick();
		assertEquals(IntroductionActivity.class.getName(), shadowOf(slideshow).getNextStartedActivity().getComponent().getClassName());
	}

	/* Waits for the next slide and returns when it came */
	private static long nextSlide(SlideshowActivity slideshow) throws InterruptedException {
		// Compares by reference, so the wait ends at the first different Drawable in the switcher.
		Drawable before = slide(slideshow);
		waitFor(() -> slide(slideshow) != before);
		return System.currentTimeMillis();
	}

	@Test
	public void playsStoredPicturesOneAfterAnotherAtTheDurationsPace() throws Exception {
		db.insertColumn(picture("a.png", 30, 20));
		db.insertColumn(picture("b.png", 20, 30));
		// Duration 0 is the shortest pace: one second per slide under the stored value's n+1 rule.
		setPref("duration", 0);
		SlideshowActivity slideshow = launch();
		// The first switch is awaited as well, so the measured gap starts at a slide change rather
		// than at launch.
		long first = nextSlide(slideshow);
		long second = nextSlide(slideshow);
		// duration 0 means one second: the timer's 500 ms ticks count to 2, then the slide moves on
		assertEquals(2000, second - first, 300);
		// An in animation is set on the switcher, so slides change with a transition.
		assertNotNull(((ImageSwitcher) slideshow.findViewById(R.id.ImageSwitcher)).getInAnimation());
	}

	/**
	 * Plays the one picture alone and records its shown size, then deletes its row so the next
	 * call starts from an empty table.
	 */
	private String shownAlone(String path) throws Exception {
		db.insertColumn(path);
		SlideshowActivity slideshow = launch();
		tick(250);
		db.deleteColumn(path);
		return shown(slideshow);
	}

	@Test
	public void decodesLargePicturesSmallerAndTurnsByExifAndForFullscreen() throws Exception {
		// 1000x800 on the 470 px long edge: inSampleSize (1000 / 470) * 2 = 4
		assertEquals("250x200", shownAlone(picture("large.png", 1000, 800)));
		// A 60x20 JPEG tagged ROTATE_90 shows as 20x60 with autorotation on and as stored with it
		// off.
		String turned = picture("turned.jpg", 60, 20);
		ExifInterface exif = new ExifInterface(turned);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		assertEquals("20x60", shownAlone(turned));
		setPref("autorotation", false);
		assertEquals("60x20", shownAlone(turned));
		// the screen is 320x470: fullscreen turns a wide picture upright
		setPref("fullscreen", true);
		assertEquals("20x60", shownAlone(picture("wide.png", 60, 20)));
	}

	@Test
	public void tappingThePictureShowsAndHidesTheControls() throws Exception {
		db.insertColumn(picture("a.png", 30, 20));
		SlideshowActivity slideshow = launch();
		View picture = slideshow.findViewById(R.id.ImageSwitcher);
		int[] controls = { R.id.add_picture, R.id.remove, R.id.setting };

		// The first tap shows the add, remove and settings controls and clears FLAG_FULLSCREEN.
		// The second tap makes them INVISIBLE and sets the flag again.
		picture.performClick();
		for (int id : controls)
			assertEquals(View.VISIBLE, slideshow.findViewById(id).getVisibility());
		assertEquals(0, slideshow.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		picture.performClick();
		for (int id : controls)
			assertEquals(View.INVISIBLE, slideshow.findViewById(id).getVisibility());
		assertNotEquals(0, slideshow.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		slideshow.findViewById(R.id.add_picture).performClick();
		Intent gallery = shadowOf(slideshow).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		// The add control opens the internal images URI itself. The empty screen's add photo
		// button is checked only for MediaStore's authority.
		assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI, gallery.getData());
	}

	/**
	 * The controls start hidden, so the picture is tapped first to make remove clickable.
	 */
	private AlertDialog openRemoveDialog(SlideshowActivity slideshow) {
		slideshow.findViewById(R.id.ImageSwitcher).performClick();
		slideshow.findViewById(R.id.remove).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void removeDialogNoKeepsThePictureAndYesDeletesTheShownOne() throws Exception {
		String a = picture("a.png", 30, 20), b = picture("b.png", 20, 30);
		db.insertColumn(a);
		db.insertColumn(b);
		setPref("duration", 0);
		SlideshowActivity slideshow = launch();
		tick(250);
		String shown = shown(slideshow);
		// The first picture is identified by its size, so the test knows which path the positive
		// button deletes.
		String removed = shown.equals("30x20") ? a : b;

		AlertDialog dialog = openRemoveDialog(slideshow);
		// The dialog previews the picture as its image view's background.
		assertNotNull(((ImageView) dialog.findViewById(R.id.removeImg)).getBackground());
		// The negative button leaves both rows in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tick(0);
		assertEquals(a + " " + b, stored());

		dialog = openRemoveDialog(slideshow);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 600 ms lets the delete and the move to the other picture happen, and the toast confirms
		// them.
		tick(600);
		assertEquals(slideshow.getString(R.string.remove_toast_message), ShadowToast.getTextOfLatestToast());
		assertEquals((removed == a ? b : a), stored());
		assertNotEquals(shown, shown(slideshow));
		// After 2.5 s, more than one slide at duration 0, the removed picture still has not come
		// back.
		tick(2500);
		assertNotEquals(shown, shown(slideshow));
	}

	@Test
	public void removingTheLastPictureLeadsToTheEmptyScreen() throws Exception {
		db.insertColumn(picture("a.png", 30, 20));
		setPref("duration", 0);
		SlideshowActivity slideshow = launch();
		tick(250);
		openRemoveDialog(slideshow).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Frames are paused after the click, because deleting the only row brings back the empty
		// screen with its endless hint animations.
		pauseFrames();
		tick(600);
		assertEquals("", stored());
		// Finding the quickstart button shows the empty screen is in place.
		assertNotNull(slideshow.findViewById(R.id.quickstartButton));
	}

	@Test
	public void settingsButtonOpensSettingsAndTheClockFollowsItAtTheNextResume() throws Exception {
		db.insertColumn(picture("a.png", 30, 20));
		ActivityController<SlideshowActivity> controller = Robolectric.buildActivity(SlideshowActivity.class);
		SlideshowActivity slideshow = launch(controller);
		// With the digitalclock preference unset, the clock is hidden.
		assertEquals(View.INVISIBLE, slideshow.findViewById(R.id.myDigitalClock).getVisibility());
		slideshow.findViewById(R.id.ImageSwitcher).performClick();
		slideshow.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(slideshow).getNextStartedActivity().getComponent().getClassName());

		setPref("digitalclock", true);
		// The slideshow reads settings on resume, so the test pauses and resumes after changing
		// the preference.
		controller.pause().resume();
		MyDigitalClock clock = slideshow.findViewById(R.id.myDigitalClock);
		MyDigitalDate date = slideshow.findViewById(R.id.myDigitalDate);
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertEquals(View.VISIBLE, date.getVisibility());
		long now = ShadowSystem.currentTimeMillis();
		// Some formatters put a narrow no-break space before AM/PM; replacing it with a plain
		// space lets the text match the pattern.
		assertEquals(DateFormat.format(clock.is24HourModeEnabled() ? "H:mm" : "h:mm a", now).toString(), clock.getText().toString().replace('\u202f', ' '));
		// Same pattern that MyDigitalDate sets for both the 12- and 24-hour formats.
		assertEquals(DateFormat.format("EEE, d MMM yyyy", now).toString(), date.getText().toString());

		setPref("digitalclock", false);
		controller.pause().resume();
		assertEquals(View.INVISIBLE, slideshow.findViewById(R.id.myDigitalClock).getVisibility());
	}
}
