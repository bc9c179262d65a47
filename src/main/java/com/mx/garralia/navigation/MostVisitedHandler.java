/*
 * Handler for the most visited page: MSG_LOADED swaps in the queried cursor, and MSG_ADDED shows a
 * toast, loads the page icon and reloads the list.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

final class MostVisitedHandler extends Handler {
	static final int MSG_LOADED = 1;
	static final int MSG_ADDED = 2;

	final QuickDialMostVisitedFragment fragment;

	MostVisitedHandler(QuickDialMostVisitedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = fragment.getActivity();
		if (msg.what == MSG_LOADED) {
			if (activity == null) {
				((Cursor) msg.obj).close();
			} else {
				// changeCursor also closes the previous cursor.
				fragment.adapter.changeCursor((Cursor) msg.obj);
			}
		} else if (msg.what == MSG_ADDED && activity != null) {
			String[] site = (String[]) msg.obj;
			QuickDialMostVisitedFragment.showToast(activity);
			QuickDialDao.loadPageIcon(activity, site[0], site[1]);
			fragment.loadMostVisited();
		}
	}
}
