/*
 * Dialog button that turns pre-reading off: it writes false under preread_mode, mirrors that in
 * preReadFlag, then dismisses the dialog.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class PrereadDisableListener implements DialogInterface.OnClickListener {
	final MxBrowserActivity activity;

	PrereadDisableListener(MxBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int result) {
		BrowserPreferences.getInstance().putBoolean("preread_mode",
				false);
		BrowserPreferences.getInstance().preReadFlag = false;
		dialog.dismiss();
	}
}
