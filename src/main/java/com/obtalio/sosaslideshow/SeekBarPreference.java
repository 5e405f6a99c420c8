/*
 * Keeps the chosen value in the value field and builds a fresh SeekBar each time the dialog opens,
 * starting from that value. As the bar moves, the dialog title shows the seconds. Only a positive
 * close that the change listener accepts copies the bar's progress into value and persists it.
 * Before any of that, onSetInitialValue loads the stored or default value and persists it at once.
 */
package com.obtalio.sosaslideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/*
 * Dialog with a seek bar for the slide duration. The stored int is zero-based, so n means n+1
 * seconds, as SlideshowActivity reads it.
 */
public class SeekBarPreference extends DialogPreference {
	private static final int MAX_SECONDS = 10;
	private SeekBar seekBar;
	private int value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		// Progress runs from 0 to 9, that is 1 to 10 seconds.
		seekBar.setMax(MAX_SECONDS - 1);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Progress 4 reads as "5 s". The title changes only when the bar moves, because
				// the listener is attached after the initial setProgress.
				getDialog().setTitle(getTitle() + ": " + (progress + 1) + " s");
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) { /* not used function */ }
			@Override
			public void onStopTrackingTouch(SeekBar bar) { /* not used function */ }
		});
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(seekBar.getProgress())) {
			value = seekBar.getProgress();
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default attribute gives 0, which means one second.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the field's current value (0 before any load) is the fallback for an
		// absent stored int. Persisting right away puts the default in the preferences even if the
		// dialog is never used.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		persistInt(value);
	}
}
