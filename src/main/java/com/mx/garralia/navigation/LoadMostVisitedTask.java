package com.mx.garralia.navigation;

import android.database.Cursor;

import com.mx.garralia.BrowserDatabaseHelper;

// most visited sites of the history; add_to_qa tells whether the site is in the quick dial
final class LoadMostVisitedTask implements Runnable {
	final QuickDialMostVisitedFragment fragment;

	LoadMostVisitedTask(QuickDialMostVisitedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Cursor cursor = BrowserDatabaseHelper.getInstance().getUserDatabase().rawQuery(
				"SELECT _id, title, url, (url IN (SELECT url FROM mxquickdial WHERE deleted == 0)) AS add_to_qa"
						+ " FROM history WHERE visits > 0 ORDER BY visits DESC, last_visit DESC LIMIT 50", null);
		cursor.getCount();
		fragment.handler.obtainMessage(MostVisitedHandler.MSG_LOADED, cursor).sendToTarget();
	}
}
