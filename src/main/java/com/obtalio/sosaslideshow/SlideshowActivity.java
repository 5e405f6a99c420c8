/*
 * Runs a full-screen photo slideshow from picture paths stored in a database, or an animated empty
 * screen when there are none. onCreate and onNewIntent load the paths, and onResume measures the
 * screen, reads preferences, shuffles the list and starts a 500 ms timer that advances slides on
 * the UI thread. Each slide is decoded at a reduced size and optionally rotated, and the timer
 * pairs its in and out animations. Removals write to the database and set flags, and the timer
 * then reloads the list at the next wrap. A power-connection launch or a finish broadcast starts a
 * countdown that closes the activity unless a button cancels it.
 */
package com.obtalio.sosaslideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the slideshow and its controls, and keeps the shared playback state that the timer,
 * dialogs and lifecycle callbacks read and change.
 */
public class SlideshowActivity extends Activity {
	private final static String TAG = "SoSaSlideshow";
	private DbOpenHelper mDbOpenHelper;
	private Cursor mCursor;

	/**
	 * Ids for the eight slide animations, from 1 to 8, matching the values produced by
	 * random.nextInt(8) + 1 in setRandomAnimation.
	 */
	private final int ANIMATION_01 = 1;
	private final int ANIMATION_02 = 2;
	private final int ANIMATION_03 = 3;
	private final int ANIMATION_04 = 4;
	private final int ANIMATION_05 = 5;
	private final int ANIMATION_06 = 6;
	private final int ANIMATION_07 = 7;
	private final int ANIMATION_08 = 8;

	/**
	 * When set, the next timer tick advances the slide at once instead of waiting out the display
	 * duration.
	 */
	private boolean picture_just_removed = false;

	// member variables
	private static boolean launchedFromPowerConnected = false;
	private Drawable currentSlide;
	private ImageSwitcher imgSwitcher;
	/**
	 * Static, so the list outlives a single instance; doWhileCursorToArray clears it and refills
	 * it from the database.
	 */
	private static ArrayList<String> slideshowPicturePaths;
	/**
	 * longEdgeLength is the larger screen dimension in pixels, used as the target size when
	 * decoding; the two surface values decide portrait or landscape in forced fullscreen mode.
	 */
	private int longEdgeLength, currentSurfaceX, currentSurfaceY;
	/**
	 * Id of the last chosen in-animation, so the next out-animation can be paired with it.
	 */
	private int currentAnimation;
	/**
	 * Shared by all three decode methods, so each call replaces the bitmap left by the previous
	 * one.
	 */
	private Bitmap bmp, rotated_bmp;
	private TimerTask task;
	private Timer timer;
	/**
	 * Counts 500 ms ticks since the current slide appeared; the slide advances once it passes
	 * display_duration / 500.
	 */
	private int timerTaskCount = 0;
	private int display_duration;
	private int currentImageIndex = 0;
	private Button addPictureButton, removeButton, prefButton;
	/**
	 * Set by a removal so that the next wrap of the list reloads paths from the database instead
	 * of only reshuffling.
	 */
	private boolean needToBeReloadDB = false;
	/**
	 * Set after a multi-photo removal so the next tick restarts from a freshly reloaded list
	 * instead of just moving to the next index.
	 */
	private boolean wasMultiplePhotosRemoved = false;
	private boolean autoRotation;
	private boolean forceFullscreen;
	/**
	 * While true, timer ticks do nothing; the remove dialog sets it and its buttons or
	 * onActivityResult clear it.
	 */
	private boolean timerPaused;
	private String slideshowPicturePath;
	/**
	 * Lets onFinish of a countdown tell a button-cancelled countdown from one that ran out, and
	 * clears it so it does not carry over.
	 */
	private static boolean isCountdownButtonClicked = false; 
	private Animation buttonClickedAnimation;
	private TextView horizontalAnimTv, verticalAnimTv, centerAnimTv;
	private Animation horAnim, vertAnim, centerAnim;
	private CountDownTimer countdownTimer;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// DB related codes
		mDbOpenHelper = new DbOpenHelper(this);
		mDbOpenHelper.open();
		// Init ArrayList
		slideshowPicturePaths = new ArrayList<String>();

		// Fills slideshowPicturePaths before choosing between the empty screen and the slideshow
		// layout.
		doWhileCursorToArray();

		if (slideshowPicturePaths.size() == 0) {
			setupInitScreen();
		}
		else {
			setContentView(R.layout.photo_slide);
			imgSwitcher = (ImageSwitcher) findViewById(R.id.ImageSwitcher);
			// The switcher asks this factory for the ImageViews it alternates between, and each
			// one fills the parent frame.
			imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					ImageView imgView = new ImageView(SlideshowActivity.this);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					imgView.setLayoutParams(params);
					return imgView;
				}
			});

			addPictureButton = (Button) findViewById(R.id.add_picture);
			removeButton = (Button) findViewById(R.id.remove);
			prefButton = (Button) findViewById(R.id.setting);
			currentAnimation = ANIMATION_01;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Multiple photos picker from luminous.
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is the multi-pick started from the neutral button of the remove dialog;
		// each returned path is deleted from the database, and the in-memory list is refreshed
		// later by the timer.
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				String[] all_path = data.getStringArrayExtra("all_path");
				for (String string : all_path) {
					mDbOpenHelper.deleteColumn(string);
				}
				needToBeReloadDB = true;
				Toast.makeText(getApplicationContext(),
						R.string.remove_toast_message, Toast.LENGTH_SHORT)
						.show();
				picture_just_removed = true;
				// Both flags make the next tick take the branch that reloads the list and restarts
				// from index 0.
				wasMultiplePhotosRemoved = true;
			}
		}
		// Cleared for every result, including a cancelled pick, so the slideshow resumes after the
		// picker closes.
		timerPaused = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the paths because a new intent can arrive after the database changed, then
		// rebuilds the same views as onCreate.
		doWhileCursorToArray();
		if (slideshowPicturePaths.size() == 0) {
			setupInitScreen();
			return;
		}
		setContentView(R.layout.photo_slide);
		imgSwitcher = (ImageSwitcher) findViewById(R.id.ImageSwitcher);
		imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView imgView = new ImageView(SlideshowActivity.this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				imgView.setLayoutParams(params);
				return imgView;
			}
		});

		addPictureButton = (Button) findViewById(R.id.add_picture);
		removeButton = (Button) findViewById(R.id.remove);
		prefButton = (Button) findViewById(R.id.setting);
		currentAnimation = ANIMATION_01;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		// Need recheking ArrayList size;
		if (slideshowPicturePaths.size() == 0) {
			Log.d(TAG, "slideshowPicturePaths size is zero");
		} else {
			// The layout is rebuilt on every resume, so the views and switcher factory are looked
			// up again and timer ticks use the new switcher.
			setContentView(R.layout.photo_slide);
			imgSwitcher = (ImageSwitcher) findViewById(R.id.ImageSwitcher);
			imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					ImageView imgView = new ImageView(SlideshowActivity.this);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					imgView.setLayoutParams(params);
					return imgView;
				}
			});

			addPictureButton = (Button) findViewById(R.id.add_picture);
			removeButton = (Button) findViewById(R.id.remove);
			prefButton = (Button) findViewById(R.id.setting);
			currentAnimation = ANIMATION_01;

			// Some initialization codes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Point size = new Point();
				Display display = getWindowManager().getDefaultDisplay();
				display.getSize(size);
				if (size.x >= size.y) {
					longEdgeLength = size.x;
				} else {
					longEdgeLength = size.y;
				}
				currentSurfaceX = size.x;
				currentSurfaceY = size.y;
			} else {
				WindowManager wm = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				if (display.getHeight() >= display.getWidth()) {
					longEdgeLength = display.getHeight();
				} else {
					longEdgeLength = display.getWidth();
				}
				currentSurfaceX = display.getWidth();
				currentSurfaceY = display.getHeight();
			}

			// Preference related codes;
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);

			// The stored value is one less than the seconds to show: the default 2 gives 3
			// seconds, that is 3000 ms.
			int pref_duration = sharedPref.getInt("duration", 2);
			pref_duration++;
			display_duration = pref_duration * 1000;
			autoRotation = sharedPref.getBoolean("autorotation", true);
			if (sharedPref.getBoolean("digitalclock", false)) {
				MyDigitalClock dc = (MyDigitalClock) findViewById(R.id.myDigitalClock);
				dc.setVisibility(View.VISIBLE);
				MyDigitalDate dd = (MyDigitalDate) findViewById(R.id.myDigitalDate);
				dd.setVisibility(View.VISIBLE);
			} else {
				MyDigitalClock dc = (MyDigitalClock) findViewById(R.id.myDigitalClock);
				dc.setVisibility(View.INVISIBLE);
				MyDigitalDate dd = (MyDigitalDate) findViewById(R.id.myDigitalDate);
				dd.setVisibility(View.INVISIBLE);
			}
			forceFullscreen = sharedPref.getBoolean("fullscreen", false);
			// Shuffles on every resume, but currentImageIndex is kept, so playback continues at
			// that position in the new order.
			Collections.shuffle(slideshowPicturePaths); // shuffle the list
			addPictureButton.setVisibility(View.INVISIBLE);
			removeButton.setVisibility(View.INVISIBLE);
			prefButton.setVisibility(View.INVISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Starts the tick timer only when there are pictures; onPause cancels it.
			startAnimation();

			// register BroadcastReceiver that finishes the slideshow
			IntentFilter timeChangedFilter = new IntentFilter();
			timeChangedFilter.addAction("com.obtalio.sosaslideshow.finish");
			this.registerReceiver(powerDisconnectionReceiver,
					timeChangedFilter);
			
			// When started by a power connection, orientation is locked and a 6-second countdown
			// finishes the activity unless the countdown button is pressed first. The press
			// cancels the countdown, so each new countdown starts with isCountdownButtonClicked
			// cleared.
			if (launchedFromPowerConnected) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				if (countdownTimer != null) countdownTimer.cancel();
				countdownTimer = new CountDownTimer(6 * 1000, 1000) {

					public void onTick(long millisUntilFinished) {
						Button countDownButton = (Button) findViewById(R.id.countdownButton);
						countDownButton.setVisibility(View.VISIBLE);
						// Integer division truncates, so 4999 ms remaining shows 4.
						int second = (int) (millisUntilFinished / 1000);
						String text = String.format(getResources().getString(R.string.countdown_msg), second);
						countDownButton.setText(text);
					}

					public void onFinish() {
						if (isCountdownButtonClicked) {
							isCountdownButtonClicked = false;
						} else {
							SlideshowActivity.this.finish();	
						}
					}
				};
				isCountdownButtonClicked = false;
				countdownTimer.start();
			}
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause only while the timer exists, so
	 * broadcasts are handled only while the slideshow is running.
	 */
	BroadcastReceiver powerDisconnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver starts a 5-second countdown that finishes the activity, and the
			// countdown button cancels it. The broadcast fires on the
			// "com.obtalio.sosaslideshow.finish" action registered in onResume.
			if (countdownTimer != null) countdownTimer.cancel();
			countdownTimer = new CountDownTimer(5 * 1000, 1000) {

				public void onTick(long millisUntilFinished) {
					Button countDownButton = (Button) findViewById(R.id.countdownButton);
					countDownButton.setVisibility(View.VISIBLE);
					// Truncating division gives the whole seconds left, so 2700 ms shows 2.
					int second = (int) (millisUntilFinished / 1000);
					String text = String.format(getResources().getString(R.string.countdown_msg), second);
					countDownButton.setText(text);
				}

				public void onFinish() {
					if (isCountdownButtonClicked) {
						isCountdownButtonClicked = false;
					} else {
						SlideshowActivity.this.finish();	
					}
				}
			};
			isCountdownButtonClicked = false;
			countdownTimer.start();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here and nulling the timer leaves onResume's startAnimation as the only
		// source of ticks, so returning to the activity does not run two timers at once. The timer
		// is set exactly when onResume registered the finish receiver, which goes with it.
		if (timer != null) {
			timer.cancel();
			timer = null;
			unregisterReceiver(powerDisconnectionReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Overrides finish only to call the superclass, so it behaves as Activity.finish.
	 */
	public void finish () {
		super.finish();
	}

	/**
	 * Builds the tick task and schedules it every 500 ms starting at once; the work runs through
	 * runOnUiThread because it touches views and slide state.
	 */
	public void startAnimation() {
		task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timerPaused == false) {
							// With display_duration 3000 the limit is 6: the count grows from 0
							// through 7, and the eighth tick advances, about 4 seconds per slide.
							if (timerTaskCount <= (display_duration / 500)
									&& picture_just_removed == false) {
								timerTaskCount++;
							} else {
								// After a multi-photo removal, slideshowTurnOver resets the index
								// to 0 and reloads the list, because needToBeReloadDB was set with
								// it; an empty result switches to the empty screen and cancels the
								// task.
								if (wasMultiplePhotosRemoved == true) {
									picture_just_removed = false;
									wasMultiplePhotosRemoved = false;
									timerTaskCount = 0;
									slideshowTurnOver();
									if (slideshowPicturePaths.size() == 0) {
										setupInitScreen();
										task.cancel();
									}
									else {
										setRandomAnimation(imgSwitcher);
										// The display mode is chosen in order: forced fullscreen
										// wins over auto rotation, and plain resizing is used when
										// neither is enabled.
										if (forceFullscreen)
											currentSlide = getForcedFullscreenImageBackground(slideshowPicturePaths.get(currentImageIndex));
										else if (autoRotation)
											currentSlide = getResizedRotatedImageBackground(slideshowPicturePaths.get(currentImageIndex));
										else
											currentSlide = getResizedImageBackground(slideshowPicturePaths.get(currentImageIndex));
										imgSwitcher.setImageDrawable(currentSlide);
										// Removes the outgoing view at once so the old slide is
										// not left drawing while the new one comes in.
										imgSwitcher.clearDisappearingChildren();
									}
								}
								else {
									picture_just_removed = false;
									timerTaskCount = 0;
									// The index moves before the first slide is drawn, so playback
									// starts at currentImageIndex + 1 unless that passes the end
									// of the list.
									currentImageIndex++;
									// Wrapping past the end reshuffles and, if a removal was
									// flagged, reloads from the database. The index is reset to 0
									// inside slideshowTurnOver, so the get below stays in range
									// unless the reloaded list is empty, which switches to the
									// empty screen, stops the ticks and returns.
									if (currentImageIndex >= slideshowPicturePaths.size()) {
										slideshowTurnOver();
										if (slideshowPicturePaths.size() == 0) {
											setupInitScreen();
											task.cancel();
											return;
										}
									}
									setRandomAnimation(imgSwitcher);
									if (forceFullscreen)
										currentSlide = getForcedFullscreenImageBackground(slideshowPicturePaths.get(currentImageIndex));
									else if (autoRotation)
										currentSlide = getResizedRotatedImageBackground(slideshowPicturePaths.get(currentImageIndex));
									else
										currentSlide = getResizedImageBackground(slideshowPicturePaths.get(currentImageIndex));
									imgSwitcher.setImageDrawable(currentSlide);
									imgSwitcher.clearDisappearingChildren();
								}
							}
						}
					}
				});
			}
		};
		// The count starts at display_duration, above display_duration / 500 for any positive
		// duration, so the tick at time 0 shows a slide at once.
		timer = new Timer();
		timerTaskCount = display_duration;
		timer.schedule(task, 0, 500);
	}

	/**
	 * Starts a new pass over the list at index 0, reloading from the database first if a removal
	 * asked for it, and shuffles unless the reloaded list is empty.
	 */
	public void slideshowTurnOver() {
		currentImageIndex = 0;
		if (needToBeReloadDB == true) {
			doWhileCursorToArray();
			Log.d(TAG, "needToBeReloadDB is true. doWhileCursorToArray, slideshowPicturePaths.size():" + slideshowPicturePaths.size());
			needToBeReloadDB = false;
			// Returns before shuffling so callers can check for an empty list and switch to the
			// empty screen.
			if (slideshowPicturePaths.size() == 0) return;
		}
		Collections.shuffle(slideshowPicturePaths); // shuffle the list
		for(int i = 0; i < slideshowPicturePaths.size(); ++i) {
			Log.d(TAG, "allPicturePath[" + i + "] : " + slideshowPicturePaths.get(i));
		}
	}

	// When no pictures are selected
	public void setupInitScreen() {
		// Replaces the slideshow layout, so slideshow views are gone until onResume or onNewIntent
		// builds them again.
		setContentView(R.layout.empty_slide);
		buttonClickedAnimation = AnimationUtils.loadAnimation(this,R.anim.button_clicked);
		startEmptyDescAnimation();
	}

	/**
	 * Gives the outgoing slide the out-animation that pairs with its own in-animation, stored in
	 * currentAnimation, then picks a random in-animation for the incoming slide and records it for
	 * the next call.
	 */
	public void setRandomAnimation(ImageSwitcher imgSwitcher) {
		switch (currentAnimation) {
		case ANIMATION_01:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_1of8));
			break;
		case ANIMATION_02:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_2of8));
			break;
		case ANIMATION_03:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_3of8));
			break;
		case ANIMATION_04:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_4of8));
			break;
		case ANIMATION_05:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_5of8));
			break;
		case ANIMATION_06:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_6of8));
			break;
		case ANIMATION_07:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_7of8));
			break;
		case ANIMATION_08:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_8of8));
			break;
		default:
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_1of8));
			break;
		}

		Random random = new Random();
		// nextInt(8) returns 0 to 7, so rand is 1 to 8 and always matches one of the cases.
		int rand = random.nextInt(8) + 1;
		switch (rand) {
		case ANIMATION_01:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_1of8));
			currentAnimation = ANIMATION_01;
			break;
		case ANIMATION_02:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_2of8));
			currentAnimation = ANIMATION_02;
			break;
		case ANIMATION_03:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_3of8));
			currentAnimation = ANIMATION_03;
			break;
		case ANIMATION_04:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_4of8));
			currentAnimation = ANIMATION_04;
			break;
		case ANIMATION_05:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_5of8));
			currentAnimation = ANIMATION_05;
			break;
		case ANIMATION_06:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_6of8));
			currentAnimation = ANIMATION_06;
			break;
		case ANIMATION_07:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_7of8));
			currentAnimation = ANIMATION_07;
			break;
		case ANIMATION_08:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_8of8));
			currentAnimation = ANIMATION_08;
			break;
		default:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_1of8));
			currentAnimation = ANIMATION_01;
			break;
		}
	}

	/**
	 * Reads only the image bounds first, then decodes with a sample size taken from the ratio of
	 * the longest image edge to longEdgeLength, which onResume must have set.
	 */
	public Drawable getResizedImageBackground(String photoPath) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);

		int fscale = 1, cscale = 1;
		fscale = bmOptions.outHeight;
		if (bmOptions.outWidth > bmOptions.outHeight) {
			// fscale ends up as the longer image side, to be compared with the longer screen side.
			fscale = bmOptions.outWidth;
		}
		try {
			if (longEdgeLength < fscale) {
				// Integer division, doubled: a 4000 px edge on a 1280 px screen gives 3, then 6; a
				// 2000 px edge gives 1, then 2, so any oversize image is at least halved.
				cscale = fscale / longEdgeLength;
				BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
				scaleOptions.inSampleSize = cscale * 2;
				bmp = BitmapFactory.decodeFile(photoPath, scaleOptions);
			} else {
				// Since our screen is big enough, no need to resize
				bmp = BitmapFactory.decodeFile(photoPath);
			}
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "OMG :( Out of memory - getResizedImageBackground");
			// On an out-of-memory error the drawable is built with a null bitmap and nothing is
			// drawn for that slide.
			bmp = null;
		}
		Log.d(TAG, "getResizedImageBackground");
		
		Drawable rebmp = new BitmapDrawable(bmp);
		return rebmp;
	}

	/**
	 * Decodes like getResizedImageBackground, then rotates the bitmap by its EXIF orientation so
	 * the photo appears upright.
	 */
	public Drawable getResizedRotatedImageBackground(String photoPath) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);

		int fscale = 1, cscale = 1;
		fscale = bmOptions.outHeight;
		if (bmOptions.outWidth > bmOptions.outHeight) {
			fscale = bmOptions.outWidth;
		}
		try {
			if (longEdgeLength < fscale) {
				cscale = fscale / longEdgeLength;
				BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
				scaleOptions.inSampleSize = cscale * 2;
				bmp = BitmapFactory.decodeFile(photoPath, scaleOptions);
			} else {
				// Since our screen is big enough, no need to resize
				bmp = BitmapFactory.decodeFile(photoPath);
			}
		} catch (OutOfMemoryError e) {
			Log.d(TAG,
					"OMG :( Out of memory - getResizedRotatedImageBackground");
			bmp = null;
		}
		Log.d(TAG, "getResizedRotatedImageBackground calling GetExifOrientation");

		int angle = GetExifOrientation(photoPath);
		if (angle != 0 && bmp != null) {
			Matrix mat = new Matrix();
			// Rotating about the bitmap centre, with createBitmap computing the new bounds, gives
			// a 90 or 270 degree result with width and height swapped.
			mat.setRotate(angle, bmp.getWidth() / 2.0F, bmp.getHeight() / 2.0F);
			try {
				rotated_bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), mat, true);
				// createBitmap can return the source itself; only a new bitmap is copied into a
				// mutable one and its intermediate recycled.
				if (bmp != rotated_bmp) {
					// mutable bitmap
					bmp = rotated_bmp.copy(rotated_bmp.getConfig(), true);
					rotated_bmp.recycle();
				}
			} catch (OutOfMemoryError e) {
				Log.d(TAG,
						"OMG :( Out of memory - rotated_bmp, getResizedRotatedImageBackground");
			}
		}
		
		Drawable rebmp = new BitmapDrawable(bmp);
		return rebmp;
	}

	/**
	 * Maps the EXIF orientation tag to a rotation in degrees: 90, 180 or 270, and 0 when the file
	 * can't be read, the tag is missing, or it holds any other value such as a mirrored
	 * orientation.
	 */
	synchronized public int GetExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e(TAG, "file path error");
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				// JPG images
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		Log.d(TAG, "GetExifOrientation : " + degree);
		return degree;
	}

	@SuppressLint("NewApi")
	public Drawable getForcedFullscreenImageBackground(String photoPath) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);

		int fscale = 1, cscale = 1;
		fscale = bmOptions.outHeight;
		if (bmOptions.outWidth > bmOptions.outHeight) {
			fscale = bmOptions.outWidth;
		}
		try {
			if (longEdgeLength < fscale) {
				cscale = fscale / longEdgeLength;
				BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
				scaleOptions.inSampleSize = cscale * 2;
				bmp = BitmapFactory.decodeFile(photoPath, scaleOptions);
			} else {
				// Since our screen is big enough, no need to resize
				bmp = BitmapFactory.decodeFile(photoPath);
			}
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "OMG :( Out of memory - getForcedFullscreenImageBackground");
			bmp = null;
		}
		Log.d(TAG, "getForcedFullscreenImageBackground");

		
		// Orientation is judged from the original bounds in bmOptions, not the decoded bitmap;
		// square images are never rotated, and a square screen counts as landscape.
		if (currentSurfaceY > currentSurfaceX) {
			if (bmOptions.outHeight < bmOptions.outWidth && bmp != null) {
				Matrix mat = new Matrix();
				mat.setRotate(90, bmp.getWidth() / 2.0F, bmp.getHeight() / 2.0F);
				try {
					rotated_bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), mat, true);
					if (bmp != rotated_bmp) {
						// mutable bitmap
						bmp = rotated_bmp.copy(rotated_bmp.getConfig(), true);
						rotated_bmp.recycle();
					}
				} catch (OutOfMemoryError e) {
					Log.d(TAG,"Out of memory - port getForcedFullscreenImageBackground");
				}
			}
		}
		else {
			if (bmOptions.outHeight > bmOptions.outWidth && bmp != null) {
				Matrix mat = new Matrix();
				mat.setRotate(90, bmp.getWidth() / 2.0F, bmp.getHeight() / 2.0F);
				try {
					rotated_bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), mat, true);
					if (bmp != rotated_bmp) {
						// mutable bitmap
						bmp = rotated_bmp.copy(rotated_bmp.getConfig(), true);
						rotated_bmp.recycle();
					}
				} catch (OutOfMemoryError e) {
					Log.d(TAG,"Out of memory - land getForcedFullscreenImageBackground");
				}
			}
		}
		
		Drawable rebmp = new BitmapDrawable(bmp);
		return rebmp;
	}

	// When we touch the image, button or other candidates
	public void onImageClick(View v) {
		if (removeButton.getVisibility() == View.VISIBLE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			addPictureButton.setVisibility(View.INVISIBLE);
			removeButton.setVisibility(View.INVISIBLE);
			prefButton.setVisibility(View.INVISIBLE);
		} else {
			addPictureButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.VISIBLE);
			prefButton.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// This method removes a picture
	public void onRemoveButtonClicked(View v) {
		// Captures the index at click time, so the picture deleted is the one shown when the
		// dialog opened even if the index changes later.
		final int remove_index = currentImageIndex;
		// A new drawable from the constant state lets the dialog preview show the slide without
		// sharing the switcher's drawable.
		final Drawable toRemoveSlide = currentSlide.getConstantState()
				.newDrawable();
		View layout = null;
		timerPaused = true;

		// Remove image alert dialog
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.remove_dialog_content, null);
		ImageView removeImage = (ImageView) layout.findViewById(R.id.removeImg);
		removeImage.setBackgroundDrawable(toRemoveSlide);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.remove_dialog_title)
				.setView(layout)
				.setIcon(android.R.drawable.ic_delete)
				.setCancelable(false)
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes only from the database; the in-memory list keeps the
								// path until the reload at the next wrap, and picture_just_removed
								// makes the next tick move off this slide.
								mDbOpenHelper
										.deleteColumn(slideshowPicturePaths
												.get(remove_index));
								needToBeReloadDB = true;
								Toast.makeText(getApplicationContext(),
										R.string.remove_toast_message,
										Toast.LENGTH_SHORT).show();
								timerPaused = false;
								picture_just_removed = true;
								dialog.dismiss();
							}
						})
				.setNeutralButton(R.string.remove_neutral,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the multi-picker with the current list; timerPaused stays
								// set until onActivityResult clears it.
								Intent i = new Intent(Action.ACTION_MULTIPLE_PICK);
								i.putExtra("img_paths", slideshowPicturePaths);
								startActivityForResult(i, 200);
							}
							
						}
				)
				.setNegativeButton(R.string.negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								timerPaused = false;
								picture_just_removed = false;
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	// This method opens Preferences activity
	public void onPrefButtonClicked(View v) {
		// Sets the button background fully opaque before opening the settings screen.
		prefButton.getBackground().setAlpha(255);
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	// This method opens gallery viewer
	public void onAddPictureButtonClicked(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	
	/**
	 * Cancelling means onFinish never runs, so the flag stays set until the next countdown clears
	 * it; clearing the launch flag keeps later resumes from starting the power-connection
	 * countdown, and orientation follows the sensor again.
	 */
	public void onCountDownButtonClicked(View view) {
		Log.d(TAG, "onCountDownButtonClicked() timer is canceled due to button click");
		countdownTimer.cancel();
		Log.d(TAG, "isCountdownButtonClicked set true");
		isCountdownButtonClicked = true;
		Button countDownButton = (Button) findViewById(R.id.countdownButton);
		countDownButton.setVisibility(View.INVISIBLE);
		launchedFromPowerConnected = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void onQuickstartDescButtonClicked(View view) {
		view.startAnimation(buttonClickedAnimation);
		// Start deliver activity
		Intent intent = new Intent(this,ImageDeliver.class);
		intent.putExtra("isQuickstart", true);
		startActivity(intent);
	}

	public void onAddPhotoButtonClicked(View view) {
		view.startAnimation(buttonClickedAnimation);
		Intent intent = new Intent(Intent.ACTION_VIEW,MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	public void onIntroDescButtonClicked(View view) {
		view.startAnimation(buttonClickedAnimation);
		// Start introduction activity
		Intent intent = new Intent(this, IntroductionActivity.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds slideshowPicturePaths from every row's pic_path column, replacing its contents, and
	 * closes the cursor when done.
	 */
	private void doWhileCursorToArray() {
		mCursor = null;
		mCursor = mDbOpenHelper.getAllColumns();
		slideshowPicturePaths.clear();
		while (mCursor.moveToNext()) {
			slideshowPicturePath = mCursor.getString(mCursor
					.getColumnIndex("pic_path"));
			slideshowPicturePaths.add(slideshowPicturePath);
		}
		mCursor.close();
	}

	/**
	 * Plays the three description animations on the empty screen; the horizontal and vertical ones
	 * restart from their end listeners so they loop, while the centre one plays once.
	 */
	public void startEmptyDescAnimation() {
		horizontalAnimTv = (TextView) findViewById(R.id.empty_slide_horizontal_anim_text);
		verticalAnimTv = (TextView) findViewById(R.id.empty_slide_vertical_anim_text);
		centerAnimTv = (TextView) findViewById(R.id.empty_slide_text);
		horAnim = AnimationUtils.loadAnimation(this,R.anim.empty_desc_horizontal_anim);
		vertAnim = AnimationUtils.loadAnimation(this,R.anim.empty_desc_vertical_anim);
		centerAnim = AnimationUtils.loadAnimation(this,R.anim.empty_desc_center_anim);
		horizontalAnimTv.startAnimation(horAnim);
		verticalAnimTv.startAnimation(vertAnim);
		centerAnimTv.startAnimation(centerAnim);
		horAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				horizontalAnimTv.startAnimation(horAnim);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) { /* not used function */ }
			@Override
			public void onAnimationStart(Animation arg0) { /* not used function */ }
		});
		vertAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				verticalAnimTv.startAnimation(vertAnim); // vertical
			}

			@Override
			public void onAnimationRepeat(Animation arg0) { /* not used function */ }
			@Override
			public void onAnimationStart(Animation arg0) { /* not used function */ }
		});
	}
	
	/**
	 * Sets the static flag that onResume checks to lock orientation and start the 6-second
	 * countdown; it stays set until the countdown button clears it.
	 */
	public static void launchedFromPowerConnected() {
		launchedFromPowerConnected = true;
	}
	
}
