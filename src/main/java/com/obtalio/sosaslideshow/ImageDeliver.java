package com.obtalio.sosaslideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The incoming intent decides the mode: a single shared image, several shared images, or a
 * quickstart scan of all device images.
 */
@SuppressLint("NewApi")
public class ImageDeliver extends Activity {
	private DbOpenHelper mDbOpenHelper;

	private AlertDialog mDialog = null;
	private ProgressBar progressbar;
	private TextView progressText;
	private boolean isQuickstart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filelist_manager_adding);

		progressbar = (ProgressBar) findViewById(R.id.progressBar2);
		progressText = (TextView) findViewById(R.id.addProgressText);

		Intent intent = getIntent();

		if (intent.getBooleanExtra("isQuickstart", false)) {
			isQuickstart = true;
		} else {
			isQuickstart = false;
		}

		String action = intent.getAction();
		String type = intent.getType();

		mDbOpenHelper = new DbOpenHelper(this);
		// Opened here and used by the background tasks too, so it has to be open before either
		// task starts.
		mDbOpenHelper.open();

		if (Intent.ACTION_SEND.equals(action) && type != null) {

			if (type.startsWith("image/")) {
				Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri != null) {
					// A single image is inserted on the UI thread, with no progress bar, and the
					// dialog is shown at once.
					addUriToDatabase(imageUri);
					mDialog = createDialog();
					mDialog.show();
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {

			ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

			// The bar's maximum is the number of shared items; progress is published per item.
			progressbar.setMax(imageUris.size());

			new DatabaseAsyncTask().execute(imageUris);

		} else if (isQuickstart) {
			
			ArrayList<String> imageFilesPathArrary = new ArrayList<String>();

			// Quickstart gathers every external image path that MediaStore reports, skipping null
			// paths.
			Cursor cursorImages = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

			if (cursorImages != null && cursorImages.moveToFirst()) {
				int nCol = cursorImages.getColumnIndex(MediaStore.Images.Media.DATA);

				do {
					String imageFilePath = cursorImages.getString(nCol);

					if (imageFilePath != null) {

						Log.d("SoSaSlideshow", "img is " + imageFilePath);
						imageFilesPathArrary.add(imageFilePath);
					}
				} while (cursorImages.moveToNext());

				// Reached only when the query returned at least one row; with no images, no task
				// starts and the activity stays open.
				progressbar.setMax(imageFilesPathArrary.size());

				new DatabaseAsyncTaskForQuickStart().execute(imageFilesPathArrary);
			}
			if (cursorImages != null) {
				cursorImages.close();
			}
		} else {
			// Any other launch leaves without touching the database.
			finish();
		}
	}

	/*
	 * AlertDialog for selection which activity will be called after adding images to database
	 */
	private AlertDialog createDialog() {

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setTitle(R.string.add_dialog_title);
		ab.setCancelable(false);
		ab.setIcon(R.drawable.ic_bullet_key_permission);

		ab.setPositiveButton(R.string.add_dialog_neutral, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(ImageDeliver.this, SlideshowActivity.class);
				startActivity(intent);
			}
		});

		ab.setNegativeButton(R.string.add_dialog_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		return ab.create();
	}

	/**
	 * Stores the shared item's file path; duplicates are ignored by the table. With no path
	 * nothing is stored and it returns false.
	 */
	public boolean addUriToDatabase(Uri uri) {

		String imageFilePath = getImageFilePath(uri);
		if (imageFilePath == null) {
			return false;
		}

		mDbOpenHelper.insertColumn(imageFilePath);

		return true;
	}

	/*
	 * The first row's DATA column of the item's query, or null with no cursor, row, DATA column
	 * or path
	 */
	private String getImageFilePath(Uri uri) {
		Cursor c = getContentResolver().query(uri, null, null, null, null);
		if (c == null) {
			return null;
		}

		String imageFilePath = null;
		int dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
		if (c.moveToNext() && dataColumn != -1) {
			imageFilePath = c.getString(dataColumn);
		}
		c.close();
		return imageFilePath;
	}

	/*
	 * Filter if image files
	 */
	public boolean checkIfImageFile(String fName) {
		boolean isImageFile = false;

		if (fName.endsWith(".jpg") || fName.endsWith(".JPG") || fName.endsWith(".png") || fName.endsWith(".PNG")
				|| fName.endsWith(".bmp") || fName.endsWith(".BMP") || fName.endsWith(".jpeg") || fName.endsWith(".JPEG")) {
			isImageFile = true;
		}
		return isImageFile;
	}

	/*
	 * Doing heavy task in background on another thread
	 */
	@SuppressLint("NewApi")
	private class DatabaseAsyncTask extends AsyncTask<ArrayList<Uri>, Integer, Integer> {

		@Override
		protected Integer doInBackground(ArrayList<Uri>... uriArrayList) {

			if (uriArrayList[0] == null) {
				return null;
			}

			for (int i = 0; i < uriArrayList[0].size(); i++) {

				// Reads only the first row of each shared item's query; an item with no cursor, row,
				// DATA column or path has no path.
				String imageFilePath = getImageFilePath(uriArrayList[0].get(i));

				// Only paths with an accepted image extension are stored; the rest still advance
				// the progress.
				if (imageFilePath != null && checkIfImageFile(imageFilePath)) {
					mDbOpenHelper.insertColumn(imageFilePath);
				}
				// Update progress with the count of items done
				publishProgress(i + 1);
			}

			return null;
		}

		// This is ran in the UI thread so it is ok to modify UI items here
		// Receives the progress update from doInBackground
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Set the progress of the progress bar
			progressbar.setProgress(values[0]);
			// Also show the number of added files
			progressText.setText(values[0] + " files are added to database");
		}

		// This is ran in the UI thread so it is ok to modify UI items here
		@Override
		protected void onPostExecute(Integer result) {
			mDialog = createDialog();
			mDialog.show();
		}
	}

	@SuppressLint("NewApi")
	private class DatabaseAsyncTaskForQuickStart extends AsyncTask<ArrayList<String>, Integer, Integer> {

		@Override
		protected Integer doInBackground(ArrayList<String>... stringArrayList) {

			if (stringArrayList[0] == null) {
				return null;
			}

			for (int i = 0; i < stringArrayList[0].size(); i++) {

				// Each path is checked with the same extension filter before insertion.
				if (checkIfImageFile(stringArrayList[0].get(i))) {
					mDbOpenHelper.insertColumn(stringArrayList[0].get(i));
				}

				// Update progress with the count of items done
				publishProgress(i + 1);
			}

			return null;
		}

		// This is ran in the UI thread so it is ok to modify UI items here
		// Receives the progress update from doInBackground
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Set the progress of the progress bar
			progressbar.setProgress(values[0]);
			// Also show the number of added files
			progressText.setText(values[0] + " files are added to database");
		}

		// This is ran in the UI thread so it is ok to modify UI items here
		@Override
		protected void onPostExecute(Integer result) {

			// Once the scan is done the app goes straight to the slideshow, with no dialog;
			// CLEAR_TOP drops activities above it.
			Intent intent = new Intent(ImageDeliver.this, SlideshowActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}
}
