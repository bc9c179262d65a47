/*
 * Dialog cancel listener whose callback does nothing, so cancelling triggers no further work.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {
	final MxBrowserActivity activity;

	EmptyCancelListener(MxBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
