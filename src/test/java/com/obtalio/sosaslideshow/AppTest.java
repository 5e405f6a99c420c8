package com.obtalio.sosaslideshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/*
 * What the tests share: the app, its database, picture files, and slideshows whose timer is
 * stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Application app;
	protected DbOpenHelper db;
	/**
	 * Every slideshow started through launch is kept here, so each one can be paused after the
	 * test.
	 */
	private final List<ActivityController<SlideshowActivity>> slideshows = new ArrayList<>();

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		db = new DbOpenHelper(app).open();
	}

	@After
	public void stopSlideshows() {
		for (ActivityController<SlideshowActivity> slideshow : slideshows) {
			// Pausing stops a slideshow's timer. A live timer would keep posting slide changes
			// into later tests.
			slideshow.pause();
		}
	}

	/* The empty screen's hint texts move for ever: from here frames run only as the clock moves */
	protected static void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	protected void setPref(String key, Object value) {
		// Only Boolean and Integer values work here; any other type fails at the Integer cast.
		// commit writes at once, so the next line already reads the new value.
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, (Integer) value).commit();
	}

	/* Writes a picture file of that size and returns its path */
	protected String picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A name ending in ".png" is written as PNG and any other name as JPEG. Exif tags can
			// only be written to the JPEG files.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	protected SlideshowActivity launch(ActivityController<SlideshowActivity> controller) {
		slideshows.add(controller);
		// setup runs create, start and resume, so the slideshow is playing when this returns.
		return controller.setup().get();
	}

	protected SlideshowActivity launch() {
		return launch(Robolectric.buildActivity(SlideshowActivity.class));
	}

	/* The stored paths, in the table's order */
	protected String stored() {
		Cursor c = db.getAllColumns();
		String paths = "";
		// Column 1 is the path. The paths are joined by single spaces, so an empty table gives "".
		while (c.moveToNext())
			paths += c.getString(1) + " ";
		c.close();
		return paths.trim();
	}

	/* Lets the slideshow's timer tick for that long, then runs what it posted and the frames due */
	protected static void tick(long millis) throws InterruptedException {
		// Both steps are needed: the timer counts real time, while posted work runs only as the
		// looper's clock is moved on.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This waits at most 200 rounds of 50 ms, about 10 s. It returns quietly if the condition
		// never holds, and the caller's next assertion then fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			tick(50);
	}

	/* The slide that the slideshow shows now */
	protected static Drawable slide(SlideshowActivity activity) {
		// Robolectric's ViewAnimator keeps the displayed child apart from ViewSwitcher's own, so
		// ImageSwitcher always puts the new picture in the view that getNextView names
		return ((ImageView) ((ImageSwitcher) activity.findViewById(R.id.ImageSwitcher)).getNextView()).getDrawable();
	}

	/* Width x height of the picture that the slideshow shows now */
	protected static String shown(SlideshowActivity activity) {
		Bitmap bitmap = ((BitmapDrawable) slide(activity)).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		// The search is depth first in child order and returns the first match, or null.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
