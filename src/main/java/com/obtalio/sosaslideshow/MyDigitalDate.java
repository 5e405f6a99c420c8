package com.obtalio.sosaslideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/*
 * The current date under the clock; TextClock keeps it current
 */
public class MyDigitalDate extends TextClock {
	private static final String DATE_FORMAT = "EEE, d MMM yyyy";

	public MyDigitalDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both formats are set, so the date reads the same under the 12-hour and the 24-hour
		// setting.
		setFormat12Hour(DATE_FORMAT);
		setFormat24Hour(DATE_FORMAT);
	}
}
