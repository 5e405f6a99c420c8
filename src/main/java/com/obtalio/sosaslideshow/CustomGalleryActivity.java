/*
 * Builds one CustomGallery item per path in the "img_paths" extra and hands that list to a
 * GalleryAdapter, which fills the grid. Grid taps toggle items through the adapter. The OK button
 * then asks the same adapter for the ticked paths and returns them as a String array. Between the
 * taps and the result, the selection lives only in the adapter's items.
 */
package com.obtalio.sosaslideshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/*
 * Answers Action.ACTION_MULTIPLE_PICK: shows the pictures of "img_paths", lets the user tick
 * several and returns the ticked paths in "all_path". Back leaves RESULT_CANCELED.
 */
public class CustomGalleryActivity extends Activity {
	/**
	 * Read by both listeners below, which reach the adapter only through this field.
	 */
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		ArrayList<CustomGallery> dataSet = new ArrayList<CustomGallery>();
		ArrayList<String> paths = getIntent().getStringArrayListExtra("img_paths");
		// A missing extra is handled like an empty list: the grid stays empty and the no-media
		// image is shown.
		if (paths != null) {
			for (String path : paths) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = path;
				dataSet.add(item);
			}
		}
		if (dataSet.isEmpty()) {
			findViewById(R.id.imgNoMedia).setVisibility(View.VISIBLE);
		}

		adapter = new GalleryAdapter(this, dataSet);
		GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's view is passed along so the adapter can update its tick at
				// once, without rebuilding the grid.
				adapter.changeSelection(view, position);
			}
		});

		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = adapter.getSelectedPaths();
				// The list becomes a String array, so the caller reads "all_path" as an array.
				// With nothing ticked the array is empty and the result is still RESULT_OK.
				Intent data = new Intent().putExtra("all_path", selected.toArray(new String[selected.size()]));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
