/*
 * An introduction screen that steps through six pages (indices 0 to 5) of a view flipper and shows
 * a description string for each page. The index field is the shared state: the previous and next
 * click handlers each move it by one, pick the text through getDescriptionResId and flip the view
 * in the matching direction. At either end the button leading further is animated away and
 * disabled, which keeps index within 0 to 5. Leaving an end restores the button that was disabled
 * there.
 */
package com.obtalio.sosaslideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

@SuppressLint("NewApi") public class IntroductionActivity extends Activity {

	private ViewFlipper flipper;
	private Button prevButton;
	private Button nextButton;
	private TextView desc;

	private Animation buttonClickedAnimation;
	private Animation buttonClickedAndDisappearAnimation;
	private Animation buttonRestoreAnimation;

	/**
	 * Current page; it stays in step with the flipper's shown child because each handler changes
	 * both by exactly one.
	 */
	private int index = 0;
	private final int FIRST_INDEX_OF_INTRODUCTION = 0;
	private final int LAST_INDEX_OF_INTRODUCTION = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.introduction);

		prevButton = (Button) findViewById(R.id.intro_prev_button);
		nextButton = (Button) findViewById(R.id.intro_next_button);	
		desc = (TextView) findViewById(R.id.intro_desc_textview);
		desc.setText(R.string.intro_desc_step1);
		
		flipper = (ViewFlipper) this.findViewById(R.id.intro_flipper);

		buttonClickedAnimation = AnimationUtils.loadAnimation(this, R.anim.button_clicked);
		buttonClickedAndDisappearAnimation = AnimationUtils.loadAnimation(this, R.anim.button_clicked_disappear);
		buttonRestoreAnimation = AnimationUtils.loadAnimation(this, R.anim.button_appear_anim);
		// Only the restore animation gets its duration overridden, to 300 ms.
		buttonRestoreAnimation.setDuration(300);
		
		// Page 0 is first, so the previous button starts hidden and disabled; otherwise a click
		// would move index to -1.
		prevButton.startAnimation(buttonClickedAndDisappearAnimation);
		prevButton.setEnabled(false);
	}

	public void onIntroPrevButtonClicked(View view) {
		index--;
		
		if(index == FIRST_INDEX_OF_INTRODUCTION) {
			prevButton.startAnimation(buttonClickedAndDisappearAnimation);
			prevButton.setEnabled(false);
		} else if(index == LAST_INDEX_OF_INTRODUCTION-1) {
			prevButton.startAnimation(buttonClickedAnimation);
			nextButton.startAnimation(buttonRestoreAnimation);
			nextButton.setEnabled(true);
		} else {
			prevButton.startAnimation(buttonClickedAnimation);
		}
		
		desc.setText(getDescriptionResId(index));
		
		// flipper animation of each flipper view
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_toright));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_toright));

		flipper.showPrevious();
	}

	public void onIntroNextButtonClicked(View view) {
		index++;
		
		if(index == LAST_INDEX_OF_INTRODUCTION) {
			nextButton.startAnimation(buttonClickedAndDisappearAnimation);
			nextButton.setEnabled(false);
		} else if(index == FIRST_INDEX_OF_INTRODUCTION+1) {
			nextButton.startAnimation(buttonClickedAnimation);
			prevButton.startAnimation(buttonRestoreAnimation);
			prevButton.setEnabled(true);
		} else {
			nextButton.startAnimation(buttonClickedAnimation);
		}
		
		desc.setText(getDescriptionResId(index));
		
		// flipper animation of each flipper view
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_toleft));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_toleft));

		flipper.showNext();
	}

	/**
	 * Maps a page index to its description, e.g. 3 gives step4; index 0 and any value outside 1 to
	 * 5 keep the step1 default.
	 */
	public int getDescriptionResId(int index) {
		
		int id = R.string.intro_desc_step1;
		
		switch(index){
			case 1 : id = R.string.intro_desc_step2;
					 break;
			case 2 : id = R.string.intro_desc_step3;
					 break;
			case 3 : id = R.string.intro_desc_step4;
					 break;
			case 4 : id = R.string.intro_desc_step5;
				 	 break;
			case 5 : id = R.string.intro_desc_step6;
				 	 break;
		}
		
		return id;
	}
	
}
