/*
 * View click handler that only dismisses the dialog it was built with; the click never uses the
 * stored activity.
 */
package com.mx.garralia;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	final MxBrowserActivity activity;
	final Dialog dialog;

	DialogDismissListener(MxBrowserActivity browserActivity, Dialog dialog) {
		activity = browserActivity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
