/*
 * Checks the multiple-pick path that starts from the slideshow's remove dialog. Its neutral button
 * asks for a result with request code 200. The test resolves which activity answers that intent,
 * builds it, and ticks cells in its grid. It then hands the gallery's result back to the slideshow
 * through receiveResult. The fields carry the slideshow, the pending request and the three paths
 * from openGallery to ok and the assertions.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MultiplePickTest extends AppTest {
	private SlideshowActivity slideshow;
	private ShadowActivity.IntentForResult pick;
	private String a, b, c;

	/* Plays three pictures and opens the gallery from the remove dialog's third button */
	private CustomGalleryActivity openGallery() throws Exception {
		// The three sizes differ, so shown() tells which picture is on screen.
		db.insertColumn(a = picture("a.png", 30, 20));
		db.insertColumn(b = picture("b.png", 20, 30));
		db.insertColumn(c = picture("c.png", 40, 10));
		slideshow = launch();
		tick(250);
		// Tapping the picture reveals the controls, including the remove button.
		slideshow.findViewById(R.id.ImageSwitcher).performClick();
		slideshow.findViewById(R.id.remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		tick(0);
		pick = shadowOf(slideshow).getNextStartedActivityForResult();
		assertEquals(200, pick.requestCode);
		// The picker is found by resolving the intent rather than by name, and the cast checks
		// that CustomGalleryActivity answers it. A copy of the intent is passed so the recorded
		// request stays untouched.
		String picker = app.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name;
		return (CustomGalleryActivity) Robolectric.buildActivity(Class.forName(picker).asSubclass(Activity.class), new Intent(pick.intent)).setup().get();
	}

	private void ok(CustomGalleryActivity gallery) throws Exception {
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// The gallery's result is delivered as the answer to the slideshow's recorded request, and
		// 600 ms gives the slideshow time to act on it.
		shadowOf(slideshow).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		tick(600);
	}

	@Test
	public void tickedPicturesAreDeletedAndTheRestPlaysAtOnce() throws Exception {
		CustomGalleryActivity gallery = openGallery();
		GridView grid = gallery.findViewById(R.id.gridGallery);
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Ticks every cell except c's, whatever order the grid shows them in.
			if (!((CustomGallery) grid.getItemAtPosition(i)).sdcardPath.equals(c)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				assertTrue(grid.getChildAt(i).findViewById(R.id.imgQueueMultiSelected).isSelected());
			}
		}
		ok(gallery);
		// Only c is left, and it is on screen right after the result.
		assertEquals(c, stored());
		assertEquals("40x10", shown(slideshow));
	}

	@Test
	public void okWithNoneTickedDeletesNothing() throws Exception {
		ok(openGallery());
		// An empty selection still returns RESULT_OK, yet no row is removed.
		assertEquals(a + " " + b + " " + c, stored());
	}
}
