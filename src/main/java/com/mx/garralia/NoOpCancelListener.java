/*
 * Cancel listener whose onCancel does nothing, so a dialog can be cancelled with no follow-up
 * action.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
	}

	NoOpCancelListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}
	
	final MxBrowserActivity activity;
}
