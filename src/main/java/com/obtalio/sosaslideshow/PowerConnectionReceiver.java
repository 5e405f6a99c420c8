package com.obtalio.sosaslideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/*
 * Charger autorun: while the autorun setting is on, connecting power starts the slideshow and
 * disconnecting it tells a running slideshow to count down and close.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Autorun defaults to off, so with no stored value both power events are ignored.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autorun", false)) {
			return;
		}
		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
			// The flag is set before the start, so the new slideshow already sees it.
			SlideshowActivity.launchedFromPowerConnected();
			Intent slideshow = new Intent(context, SlideshowActivity.class);
			// A receiver's context is not an activity, so the start needs a new task.
			slideshow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(slideshow);
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
			context.sendBroadcast(new Intent("com.obtalio.sosaslideshow.finish"));
		}
	}
}
