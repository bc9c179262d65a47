/*
 * View click handler that dismisses the specific Dialog passed at construction, not the activity's
 * shared dialog field.
 */
package com.mx.garralia;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}

	DismissClickListener(MxBrowserActivity mxbrowseractivity, Dialog dialog) {
		activity = mxbrowseractivity;
		this.dialog = dialog;
	}

	final MxBrowserActivity activity;
	final Dialog dialog;
}
