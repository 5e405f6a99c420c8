package com.obtalio.sosaslideshow;

/*
 * This is class for making DataSet
 */
public class CustomGallery {
	/**
	 * File path of one gallery entry; a selection flag is kept beside it.
	 */
	public String sdcardPath;
	public boolean isSeleted = false;
}
