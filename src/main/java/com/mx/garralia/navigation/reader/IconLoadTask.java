/*
 * Background runnable that loads icon resource ids and collects subscribed section ids (status 1).
 * It then drops unsubscribed ids from subscribedIds and loads each subscribed item.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台读取图标资源与已订阅的频道
 */
final class IconLoadTask implements Runnable {

	final MxReaderQuickdialClientView view;

	IconLoadTask(MxReaderQuickdialClientView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.loadIconResIds();
		List<String> ids = new ArrayList<String>();
		Cursor cursor = NewsDatabase.queryChannels();
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
				ids.add(cursor.getString(cursor.getColumnIndex("section_id")));
			}
		}
		cursor.close();
		// retainAll only removes ids that are no longer subscribed; new ids are not added here.
		MxReaderQuickdialClientView.subscribedIds.retainAll(ids);
		for (String id : ids) {
			view.loadItem(id);
		}
	}
}
