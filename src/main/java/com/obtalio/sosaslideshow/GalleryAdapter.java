/*
 * Holds the caller's list of CustomGallery items without copying it and renders each item as a
 * grid cell. Each cell's picture is a down-sampled decode of the item's path, and its tick view's
 * selected state mirrors the item's isSeleted flag. changeSelection flips that flag and the
 * visible tick together. getView restores the tick from the flag whenever a cell is drawn or
 * reused, and getSelectedPaths collects the ticked paths in list order.
 */
package com.obtalio.sosaslideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/*
 * Grid cells of the multiple-pick gallery: a small thumbnail and its tick
 */
public class GalleryAdapter extends BaseAdapter {
	/**
	 * Target long edge in pixels that decodeThumbnail divides the picture's long edge by to choose
	 * the sample size.
	 */
	private static final int THUMBNAIL_EDGE = 100;
	private LayoutInflater inflater;
	private ArrayList<CustomGallery> data;

	public GalleryAdapter(Context context, ArrayList<CustomGallery> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeSelection(View v, int position) {
		CustomGallery item = data.get(position);
		// The flag is what counts: getView and getSelectedPaths both read it, and the view update
		// below only keeps the visible cell in step.
		item.isSeleted = !item.isSeleted;
		v.findViewById(R.id.imgQueueMultiSelected).setSelected(item.isSeleted);
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (CustomGallery item : data) {
			if (item.isSeleted) {
				paths.add(item.sdcardPath);
			}
		}
		return paths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so a reused view keeps its old picture and tick until both are set
		// again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, parent, false);
		}
		CustomGallery item = data.get(position);
		((ImageView) convertView.findViewById(R.id.imgQueue)).setImageBitmap(decodeThumbnail(item.sdcardPath));
		convertView.findViewById(R.id.imgQueueMultiSelected).setSelected(item.isSeleted);
		return convertView;
	}

	// Decodes with the sample size that brings the long edge near THUMBNAIL_EDGE
	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels, so the sample size
		// can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: 1000x800 gives 1000 / 100 = 10, so inSampleSize 10. A 60x20 picture gives 60 /
		// 100 = 0, which max(1, ...) raises to 1 so the picture is decoded at full size.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_EDGE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
