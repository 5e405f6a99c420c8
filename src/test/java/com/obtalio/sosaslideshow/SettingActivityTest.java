/*
 * Opens SettingActivity and checks the order of its six preference keys. It then uses the screen's
 * items by position: item 1 opens the duration dialog, whose seek bar value is stored on OK, and
 * item 5 starts a SENDTO intent with a mailto address.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTest {

	@Test
	public void showsSixSettingsAndStoresTheDurationThatTheSlideshowReads() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		String keys = "";
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys += screen.getPreference(i).getKey() + " ";
		assertEquals("autorun duration autorotation fullscreen digitalclock sendemail ", keys);

		// Position 1 is duration in the key order checked above, so this opens the
		// SeekBarPreference dialog.
		screen.onItemClick(null, null, 1, 0);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Progress 4 is stored as 4, which the slideshow reads as five seconds per slide.
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the dialog's close is handled and the value persisted before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The fallback of 2 differs from 4, so a missing value would fail the check.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("duration", 2));

		screen.onItemClick(null, null, 5, 0);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}
}
