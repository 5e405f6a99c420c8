/*
 * Drives ImageDeliver with share intents against a fake MediaStore provider registered under
 * MediaStore.AUTHORITY, then reads the database through stored(). A single share stores its path
 * at once and offers a dialog that starts SlideshowActivity. A multiple share is stored in the
 * background with a progress bar and a dialog at the end. Quickstart stores every image MediaStore
 * lists and brings the slideshow back. Non-image paths, rows without a path, and URIs with no
 * cursor are skipped, and intents that are not image shares store nothing.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ImageDeliverTest extends AppTest {

	/* The device's MediaStore: its images' DATA paths, the n-th under .../media/n, and no cursor for .../media/gone */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The index in this list is the item's number in its URI, so item(n) resolves to
		 * paths.get(n). A null entry stands for a row whose DATA column is null.
		 */
		List<String> paths = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returning null models a provider that gives no cursor at all.
			if (uri.getLastPathSegment().equals("gone")) return null;
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The collection URI lists every path, while an item URI lists only the path at its
			// index. An index past the end of the list therefore gives an empty cursor.
			for (int i = 0; i < paths.size(); i++)
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + i))
					cursor.addRow(new Object[] { paths.get(i) });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private MediaStoreProvider mediaStore;

	@Before
	public void setUpMediaStore() {
		// Registered before each test so ImageDeliver's queries reach this instance; the field
		// lets each test fill its paths.
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private static Uri item(Object n) {
		// Appends an index, or any other last segment such as "gone", to the collection URI.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + n);
	}

	@Test
	public void sharingOnePictureStoresItsPathAndTheDialogStartsTheSlideshow() throws Exception {
		mediaStore.paths.add(picture("a.png", 30, 20));
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, item(0));
		ImageDeliver deliver = Robolectric.buildActivity(ImageDeliver.class, share).setup().get();
		// For a single share the path is already stored after setup, before any dialog button is
		// pressed.
		assertEquals(mediaStore.paths.get(0), stored());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start slideshow", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work before checking that the activity finishes and has
		// started the slideshow.
		tick(0);
		assertTrue(deliver.isFinishing());
		Intent slideshow = shadowOf(deliver).getNextStartedActivity();
		assertEquals(SlideshowActivity.class.getName(), slideshow.getComponent().getClassName());
		// The started intent is launched for real to show that the stored picture plays; 250 ms
		// lets the first slide appear.
		SlideshowActivity played = launch(Robolectric.buildActivity(SlideshowActivity.class, slideshow));
		tick(250);
		assertEquals("30x20", shown(played));
	}

	@Test
	public void sharingSeveralStoresTheImagesInTheBackgroundWithProgress() throws Exception {
		mediaStore.paths.addAll(Arrays.asList("/pics/a.jpg", "/pics/notes.txt", "/pics/b.PNG"));
		ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(item(0), item(1), item(2)));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ImageDeliver deliver = Robolectric.buildActivity(ImageDeliver.class, share).setup().get();
		// Storing runs off the main thread, so the test polls until the completion dialog appears,
		// for at most 200 rounds of 50 ms.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		ProgressBar bar = deliver.findViewById(R.id.progressBar2);
		// Max and progress count every shared item, including the skipped text file, while the
		// database holds only the two images. The upper-case .PNG extension still counts as an
		// image.
		assertEquals(3, bar.getMax());
		assertEquals(3, bar.getProgress());
		assertEquals("3 files are added to database", ((TextView) deliver.findViewById(R.id.addProgressText)).getText().toString());
		assertEquals("/pics/a.jpg /pics/b.PNG", stored());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sharedItemsWithNoCursorRowOrPathAreSkipped() throws Exception {
		// Item 0 has a null path, item 5 is past the list, "gone" has no cursor, and only item 1
		// gives a path. Progress still reaches 4 because every URI counts.
		mediaStore.paths.addAll(Arrays.asList(null, "/pics/a.jpg"));
		ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(item(0), item(5), item("gone"), item(1)));
		Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ImageDeliver deliver = Robolectric.buildActivity(ImageDeliver.class, several).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(4, ((ProgressBar) deliver.findViewById(R.id.progressBar2)).getProgress());
		assertEquals("/pics/a.jpg", stored());

		// Sharing the first three URIs again one at a time adds no row either.
		for (int i = 0; i < 3; i++) {
			Intent one = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uris.get(i));
			Robolectric.buildActivity(ImageDeliver.class, one).setup();
		}
		assertEquals("/pics/a.jpg", stored());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void quickstartStoresEveryImageThatMediaStoreListsAndBringsTheSlideshowBack() throws Exception {
		mediaStore.paths.addAll(Arrays.asList(picture("a.png", 30, 20), "/pics/notes.txt", picture("b.jpg", 20, 30)));
		// Frames are paused because the empty screen shows first, before any picture is stored.
		pauseFrames();
		ActivityController<SlideshowActivity> controller = Robolectric.buildActivity(SlideshowActivity.class);
		SlideshowActivity slideshow = launch(controller);
		slideshow.findViewById(R.id.quickstartButton).performClick();
		// Paused as the slideshow would be while ImageDeliver runs in front of it.
		controller.pause();

		// The intent that the quickstart button started is fed to a real ImageDeliver, which
		// finishes on its own once it has stored the images.
		ImageDeliver deliver = Robolectric.buildActivity(ImageDeliver.class, shadowOf(slideshow).getNextStartedActivity()).setup().get();
		waitFor(deliver::isFinishing);
		assertEquals(mediaStore.paths.get(0) + " " + mediaStore.paths.get(2), stored());

		Intent back = shadowOf(deliver).getNextStartedActivity();
		// CLEAR_TOP returns to the existing slideshow, so the intent is delivered to the same
		// controller through newIntent and resume.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		controller.newIntent(back).resume();
		tick(250);
		// Either picture may show first, so both sizes are accepted.
		assertTrue(Arrays.asList("30x20", "20x30").contains(shown(slideshow)));
	}

	@Test
	public void otherLaunchesAndSharesStoreNothing() {
		// An intent with no action finishes at once.
		assertTrue(Robolectric.buildActivity(ImageDeliver.class, new Intent()).setup().get().isFinishing());
		mediaStore.paths.add("/pics/notes.txt");
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, item(0));
		Robolectric.buildActivity(ImageDeliver.class, text).setup();
		assertEquals("", stored());
		// No dialog appears at all, so the text share was turned away before any storing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
