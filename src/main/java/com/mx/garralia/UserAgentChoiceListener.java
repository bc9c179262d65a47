/*
 * Saves the chosen user agent type under ua_type and reloads the preferences singleton.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class UserAgentChoiceListener implements DialogInterface.OnClickListener {
	final MxBrowserActivity activity;
	final String[] values;

	UserAgentChoiceListener(MxBrowserActivity browserActivity,
			String[] valuesArray) {
		activity = browserActivity;
		values = valuesArray;
	}

	@Override
	public final void onClick(DialogInterface dialog, int result) {
		// result indexes values, so the shown list must match its order; the write is committed
		// before load, so the reload sees the new value.
		String value = values[result];
		activity.getMxSharedPreferences().edit()
				.putString("ua_type", value).commit();
		dialog.dismiss();
		BrowserPreferences.getInstance().load(activity.getMxSharedPreferences());
	}
}
