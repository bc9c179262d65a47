/*
 * Runnable that inserts one history site at the end of the quick dial and, on success, sends
 * MSG_ADDED with title and url to the fragment's handler.
 */
package com.mx.garralia.navigation;

// adds a most visited site to the quick dial unless it is there already
final class AddMostVisitedTask implements Runnable {
	final QuickDialMostVisitedFragment fragment;
	final int addToQa;
	final String url;
	final String title;

	AddMostVisitedTask(QuickDialMostVisitedFragment fragment, int addToQa, String url, String title) {
		this.fragment = fragment;
		this.addToQa = addToQa;
		this.url = url;
		this.title = title;
	}

	@Override
	public void run() {
		// A nonzero addToQa means the row was already marked as in the quick dial, so nothing is
		// written.
		if (addToQa != 0 || QuickDialDao.existsUrl(url)) {
			return;
		}
		if (QuickDialDao.insertItem(-1, title, url, null, null, 2,
				1 + QuickDialDao.getMaxPosition(), true, "normal", null, 0) != -1L) {
			fragment.handler.obtainMessage(MostVisitedHandler.MSG_ADDED,
					new String[] { title, url }).sendToTarget();
		}
	}
}
