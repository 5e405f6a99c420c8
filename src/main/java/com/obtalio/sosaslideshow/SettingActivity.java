package com.obtalio.sosaslideshow;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * Settings screen; SlideshowActivity reads the values on its next resume
 */
public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference keys come from this resource, and SlideshowActivity reads them by the
		// same names.
		addPreferencesFromResource(R.xml.preference);
	}
}
