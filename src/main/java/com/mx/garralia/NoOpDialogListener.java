/*
 * Dialog button handler with an empty onClick, so the click causes no action in the activity.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	}

	NoOpDialogListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
