/*
 * Dialog click listener whose callback does nothing, so the button press triggers no further work.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	final MxBrowserActivity activity;

	EmptyClickListener(MxBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
	}
}
