/*
 * Runnable that adds a recommended site to the quick dial, including its cached icon bytes when
 * the file exists, and reports the outcome as a MSG_TOAST whose arg1 is a string id.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.R;

import java.io.File;
import java.io.FileInputStream;

// adds a recommended site to the quick dial, with its icon when it is cached
final class AddRecommendTask implements Runnable {
	/**
	 * RecommendHandler shows a toast using arg1 as the string resource for this code.
	 */
	static final int MSG_TOAST = 1;

	final QuickDialRecommendFragment fragment;
	final String url;
	final String title;
	final String logoUrl;

	AddRecommendTask(QuickDialRecommendFragment fragment, String url, String title, String logoUrl) {
		this.fragment = fragment;
		this.url = url;
		this.title = title;
		this.logoUrl = logoUrl;
	}

	@Override
	public void run() {
		int resId;
		if (QuickDialDao.existsUrl(url)) {
			resId = R.string.quick_dial_url_had_exist;
		} else {
			byte[] icon = null;
			File file = new File(QuickDialRecommendFragment.cachePath(logoUrl));
			if (file.exists()) {
				try {
					// The buffer is sized from the file length; any exception drops the icon, and
					// the site is still inserted without one.
					icon = new byte[(int) file.length()];
					FileInputStream in = new FileInputStream(file);
					in.read(icon);
					in.close();
				} catch (Exception e) {
					icon = null;
				}
			}
			if (QuickDialDao.insertItem(-1, title, url, logoUrl, icon, 2,
					1 + QuickDialDao.getMaxPosition(), true, "normal", null, 0) == -1L) {
				// A failed insert returns quietly, with no toast and no list refresh.
				return;
			}
			resId = R.string.quick_dial_add_success;
			// Refreshes the list only after a real insert; a duplicate URL skips this and only
			// toasts.
			fragment.refreshListOnUiThread();
		}
		fragment.handler.obtainMessage(MSG_TOAST, resId, 0).sendToTarget();
	}
}
