/*
 * Dialog button handler whose onClick does nothing, so the button has no effect beyond what the
 * dialog itself does.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	}

	NoOpClickListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
