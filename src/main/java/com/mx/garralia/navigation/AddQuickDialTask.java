/*
 * Runnable that saves the manual add form. In edit mode it updates the edited row; otherwise it
 * inserts a new entry after the current highest position. Either way it then posts MSG_SAVED with
 * title and url to the fragment's handler.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.R;

// stores the site typed in the add screen (or the edited quick dial)
final class AddQuickDialTask implements Runnable {
	final QuickDialAddManuallyFragment fragment;
	final String title;
	final String url;

	AddQuickDialTask(QuickDialAddManuallyFragment fragment, String title, String url) {
		this.fragment = fragment;
		this.title = title;
		this.url = url;
	}

	@Override
	public void run() {
		if (fragment.isEditMode) {
			QuickDialDao.updateTitleAndUrl(title, url, fragment.editingId);
		} else if (QuickDialDao.existsUrl(url)) {
			fragment.handler.obtainMessage(ManuallyFragmentHandler.MSG_TOAST,
					R.string.quick_dial_url_had_exist, 0).sendToTarget();
			return;
		} else if (QuickDialDao.insertItem(-1, title, url, null, null, 2,
				1 + QuickDialDao.getMaxPosition(), true, "normal", null, 0) == -1L) {
			// A failed insert (-1) posts nothing, so MSG_SAVED never closes the screen in that
			// case.
			return;
		}
		fragment.handler.obtainMessage(ManuallyFragmentHandler.MSG_SAVED,
				new String[] { title, url }).sendToTarget();
	}
}
