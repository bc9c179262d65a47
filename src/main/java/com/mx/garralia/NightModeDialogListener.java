/*
 * Confirm button for the night mode dialog. It applies the seek bar's current position as night
 * brightness and, when the checkbox is ticked, records that the dialog should not be prompted
 * again.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.mx.garralia.preferences.BrowserPreferences;

final class NightModeDialogListener implements DialogInterface.OnClickListener {
	final MxBrowserActivity activity;
	final SeekBar bar;
	final CheckBox box;

	NightModeDialogListener(MxBrowserActivity browserActivity, SeekBar seekBar,
			CheckBox checkBox) {
		activity = browserActivity;
		bar = seekBar;
		box = checkBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		MxBrowserActivity.applyNightBrightness(activity, bar.getProgress());
		// An unticked box leaves the saved flag as it was rather than resetting it.
		if (box.isChecked()) {
			BrowserPreferences.getInstance().nightModeDialogNotPrompt = true;
			BrowserPreferences
					.getInstance()
					.putBoolean("night_mode_dialog_not_prompt",
							BrowserPreferences.getInstance().nightModeDialogNotPrompt);
		}
	}
}
