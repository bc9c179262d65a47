/*
 * Dialog button handler that dismisses whichever dialog delivered the click, whatever button index
 * i was pressed.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	DismissDialogListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
