package com.obtalio.sosaslideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/*
 * The current time over the slideshow; TextClock keeps it current
 */
public class MyDigitalClock extends TextClock {

	/**
	 * This is the constructor that layout inflation calls.
	 */
	public MyDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
