/*
 * Confirm button that switches pre-reading on in stored preferences and in preReadFlag, records a
 * button tap statistic, and asks the activity to enable preread with the value and index given at
 * construction.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager;

final class PrereadEnableListener implements DialogInterface.OnClickListener {
	final MxBrowserActivity activity;
	final boolean enabled;
	final String value;
	final int index;

	PrereadEnableListener(MxBrowserActivity browserActivity, String value,
			int index) {
		activity = browserActivity;
		this.enabled = true;
		this.value = value;
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		BrowserPreferences.getInstance().putBoolean("preread_mode",
				true);
		BrowserPreferences.getInstance().preReadFlag = true;

		// Pre-reading also turns webview_load_mode on, but only when it is currently off.
		if (!BrowserPreferences.getInstance().getBoolean("webview_load_mode",
				false)) {
			BrowserPreferences.getInstance().putBoolean(
					"webview_load_mode", true);
			BrowserPreferences.getInstance().webviewLoadMode = true;
		}
		StatisticsManager.getInstance().recordButtonTap(18, 1);
		// The constructor always sets enabled to true, so every click reaches enablePreread.
		if (enabled)
			MxBrowserActivity.enablePreread(activity, value, index);
	}
}
