/*
 * Click handler that clears history for the activity's lastUserId and then dismisses the
 * activity's shared dialog field, in that order.
 */
package com.mx.garralia;

import android.view.View;

final class ClearHistoryClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		activity.clearHistory(activity.lastUserId);
		activity.dialog.dismiss();
	}

	ClearHistoryClickListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
