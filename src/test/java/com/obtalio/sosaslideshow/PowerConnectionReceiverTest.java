/*
 * Exercises PowerConnectionReceiver with real broadcasts sent through the application. With
 * autorun on, connecting power starts SlideshowActivity marked as a charger launch. That slideshow
 * locks its orientation, shows a countdown and finishes unless the countdown is tapped.
 * Disconnecting power makes a resumed slideshow count down and finish, while a paused one ignores
 * it. Time moves only on the main looper's clock.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PowerConnectionReceiverTest extends AppTest {

	@After
	public void forgetPowerConnection() throws Exception {
		// Only the countdown button clears this static flag, and the tests share the class
		Field flag = SlideshowActivity.class.getDeclaredField("launchedFromPowerConnected");
		flag.setAccessible(true);
		flag.setBoolean(null, false);
	}

	/**
	 * Advances only the looper's clock, without the real sleep that AppTest.tick adds, so long
	 * countdowns run quickly.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private SlideshowActivity connect() throws Exception {
		db.insertColumn(picture("a.png", 30, 20));
		setPref("autorun", true);
		// The receiver checks autorun first, so the preference must be set before the broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		// Delivers the broadcast so the receiver's startActivity call is recorded.
		idleFor(0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SlideshowActivity.class.getName(), started.getComponent().getClassName());
		return launch(Robolectric.buildActivity(SlideshowActivity.class, started));
	}

	@Test
	public void connectingStartsTheSlideshowThatClosesAfterItsCountdown() throws Exception {
		SlideshowActivity slideshow = connect();
		// A charger launch locks the orientation to SCREEN_ORIENTATION_NOSENSOR.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, slideshow.getRequestedOrientation());
		// Timeline: by 2 s the countdown button is visible and shows 3; at 4 s the slideshow is
		// still open; by 6.5 s it is finishing.
		idleFor(2000);
		Button countdown = slideshow.findViewById(R.id.countdownButton);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals(slideshow.getString(R.string.countdown_msg, 3), countdown.getText().toString());
		idleFor(2000);
		assertFalse(slideshow.isFinishing());
		idleFor(2500);
		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void tappingTheCountdownKeepsItOpenUntilDisconnectionsCountdownEnds() throws Exception {
		SlideshowActivity slideshow = connect();
		idleFor(1000);
		// Tapping the countdown while it runs keeps the slideshow open well past the time it would
		// have closed.
		slideshow.findViewById(R.id.countdownButton).performClick();
		idleFor(7000);
		assertFalse(slideshow.isFinishing());

		// A disconnect then starts a countdown with the same timing: visible after 1 s, still open
		// at 3 s, finishing by 5.5 s.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idleFor(1000);
		assertEquals(View.VISIBLE, slideshow.findViewById(R.id.countdownButton).getVisibility());
		idleFor(2000);
		assertFalse(slideshow.isFinishing());
		idleFor(2500);
		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void aPausedSlideshowIgnoresDisconnectionUntilItResumes() throws Exception {
		db.insertColumn(picture("a.png", 30, 20));
		setPref("autorun", true);
		ActivityController<SlideshowActivity> controller = Robolectric.buildActivity(SlideshowActivity.class);
		SlideshowActivity slideshow = launch(controller);
		// While paused, the slideshow does not act on the disconnect even after 6 s. After resume,
		// the same broadcast closes it within 6 s.
		controller.pause();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idleFor(6000);
		assertFalse(slideshow.isFinishing());
		controller.resume();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idleFor(6000);
		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void withAutorunOffTheChargerDoesNothing() {
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idleFor(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The two broadcasts sent here are the only ones, so with autorun off the receiver sends
		// no finish broadcast of its own.
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
	}
}
