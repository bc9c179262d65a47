/*
 * Handler for the manual add fragment. MSG_TOAST shows the string id in arg1. MSG_SAVED, sent by
 * AddQuickDialTask with title and url, loads the page icon, sets result 2 and closes the activity.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.R;

final class ManuallyFragmentHandler extends Handler {
	static final int MSG_TOAST = 1;
	static final int MSG_SAVED = 2;

	final QuickDialAddManuallyFragment fragment;

	ManuallyFragmentHandler(QuickDialAddManuallyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = fragment.getActivity();
		if (msg.what == MSG_TOAST) {
			QuickDialAddManuallyFragment.showToast(activity, msg.arg1);
		} else if (msg.what == MSG_SAVED && activity != null) {
			String[] site = (String[]) msg.obj;
			// Edit mode closes without the success toast.
			if (!fragment.isEditMode) {
				QuickDialAddManuallyFragment.showToast(activity, R.string.quick_dial_add_success);
			}
			QuickDialDao.loadPageIcon(activity, site[0], site[1]);
			activity.setResult(2);
			activity.finish();
		}
	}
}
