/*
 * Dialog button handler that pushes the saved brightness preference onto the activity's window.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;

final class BrightnessApplyListener implements DialogInterface.OnClickListener {
	final MxBrowserActivity activity;

	BrightnessApplyListener(MxBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// Reads the stored preference rather than any dialog widget, so the value
		// BrightnessSeekListener last saved is the one applied.
		BrowserUtils.setBrightness(BrowserPreferences.getInstance().brightness,
				activity.getWindow());
	}
}
