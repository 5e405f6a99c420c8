package com.obtalio.sosaslideshow;

public class Action {

	/** Indicates that this activity would like to pick some data from a list. */
	public static final String ACTION_PICK = "luminous.ACTION_PICK";
	/**
	 * Intent action string; a receiving activity must match this exact value, so changing it
	 * breaks any filter declared for it.
	 */
	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
}
