/*
 * Dialog key handler that, on the back key, removes the activity's lastUserId entry from the
 * FileTypes file cache and dismisses the dialog.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.mx.garralia.cloud.FileTypes;

final class DismissOnBackKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
		if (i == KeyEvent.KEYCODE_BACK) {
			FileTypes.fileCache.remove(activity.lastUserId);
			dialoginterface.dismiss();
		}
		// Returning true for every key, not only back, marks all key events as consumed, so the
		// dialog applies none of its own key handling.
		return true;
	}

	DismissOnBackKeyListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
