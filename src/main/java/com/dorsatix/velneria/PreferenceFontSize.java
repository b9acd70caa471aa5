/*
 * A dialog preference that picks a font size with a seek bar and labels it as a percentage of the
 * allowed range. Opening the dialog loads the saved "size" value. Moving the bar only updates the
 * label, and confirming writes the bar value back to "size". Toggling the automatic mode hides the
 * bar and writes "auto" immediately, independent of how the dialog closes.
 */
package com.dorsatix.velneria;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class PreferenceFontSize extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	public static final String KEY_BAR = "pref_seek_bar";
	public static final String AUTO = "auto_size";

	/**
	 * The size range 65–285 maps onto seek bar progress 0–220.
	 */
	private static final int MAXIMUM_FONT_SIZE = 285;
	private static final int MINIMUM_FONT_SIZE = 65;
	public static final int DEFAULT_FONT = 110;
	private SeekBar mSeekBar;
	private TextView mText;
	private int mOldFontSize;
	@SuppressWarnings("unused")
	private int mOldAutomatic;

	public PreferenceFontSize(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.xml.settings);
		setDialogTitle(R.string.settings_font_size);
		setKey(KEY_BAR);
		setPersistent(true);
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);

		// Reads the "size" key rather than KEY_BAR, and falls back to 110 when nothing is stored.
		mOldFontSize = getPreferenceManager().getSharedPreferences().getInt(
				"size", DEFAULT_FONT);

		mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		mSeekBar.setMax(MAXIMUM_FONT_SIZE - MINIMUM_FONT_SIZE);
		// Example: size 110 gives progress 45.
		mSeekBar.setProgress(mOldFontSize - MINIMUM_FONT_SIZE);
		mSeekBar.setVisibility(View.VISIBLE);

		mText = (TextView) view.findViewById(R.id.textFont);

		mSeekBar.setOnSeekBarChangeListener(this);

		setFontSize(mOldFontSize);
	}

	// OnSeekBar interface
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		setFontSize(progress + MINIMUM_FONT_SIZE);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	// OnCheckedChangeListener
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// When checked, the label shows the default size. When unchecked, it shows the bar's
		// current value.
		setMode(isChecked);
		if (!isChecked)
			setFontSize(mSeekBar.getProgress() + MINIMUM_FONT_SIZE);
		else
			setFontSize(DEFAULT_FONT);
	}

	// DialogClosed
	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			final SharedPreferences pref = getPreferenceManager()
					.getSharedPreferences();
			final SharedPreferences.Editor edit = pref.edit();

			// Example: progress 45 is stored as size 110.
			int size = mSeekBar.getProgress() + MINIMUM_FONT_SIZE;
			edit.putInt("size", size);

			edit.commit();
		} else {
			// Cancelling only restores the label. "auto" was already committed in saveAuto and is
			// not reverted.
			setFontSize(mOldFontSize);
		}
	}

	private void setFontSize(final int size) {
		// Example: size 110 gives (45 / 220) × 100 = 20.45, floored to 20%. Size 65 gives 0%, and
		// 285 gives 100%.
		int proz = (int) Math.floor(((float) size - MINIMUM_FONT_SIZE)
				/ (MAXIMUM_FONT_SIZE - MINIMUM_FONT_SIZE) * 100);

		mText.setText(new StringBuilder().append(proz).append("%").toString());
	}

	private void setMode(final boolean chek) {
		if (chek)
			mSeekBar.setVisibility(View.GONE);
		else
			mSeekBar.setVisibility(View.VISIBLE);

		// Committed right away, not when the dialog closes.
		saveAuto(chek);
	}

	private void saveAuto(final boolean auto) {
		final SharedPreferences pref = getPreferenceManager()
				.getSharedPreferences();
		final SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("auto", auto);
		edit.commit();
	}
}
