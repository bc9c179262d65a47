/*
 * Seek bar listener that changes screen brightness live while the bar moves, and saves each
 * position in the preferences singleton.
 */
package com.mx.garralia;

import android.widget.SeekBar;

import com.mx.garralia.net.BrowserUtils;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MxBrowserActivity activity;

	BrightnessSeekListener(MxBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean isFromUser) {
		// The field is written before applying, so a later BrightnessApplyListener click reapplies
		// this value; isFromUser is ignored, so programmatic changes also take effect.
		com.mx.garralia.preferences.BrowserPreferences.getInstance().brightness = progress;
		BrowserUtils.setBrightness(progress, activity.getWindow());
	}

	@Override
	public final void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar paramSeekBar) {
	}
}
