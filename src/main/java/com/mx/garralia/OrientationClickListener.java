/*
 * Single-choice dialog handler that stores options[i] under browser_screen_orientation_type and
 * commits synchronously. It then dismisses the dialog and reloads BrowserPreferences from the same
 * shared preferences.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class OrientationClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// i indexes options directly, so options must be in the same order as the dialog's items.
		activity.getMxSharedPreferences().edit()
                .putString("browser_screen_orientation_type", options[i]).commit();
		dialoginterface.dismiss();
		// This reload comes after commit, so BrowserPreferences picks up the new orientation;
		// reloading first would read the old value.
		BrowserPreferences.getInstance().loadPreferences(activity.getMxSharedPreferences());
	}

	OrientationClickListener(MxBrowserActivity mxbrowseractivity, String[] options) {
		activity = mxbrowseractivity;
		this.options = options;
	}

	final MxBrowserActivity activity;
	final String[] options;
}
