/*
 * Maintains the per-user history table. addVisit bumps a known URL or inserts a new row after
 * trimOldHistory prunes old entries, and markSynced reconciles status bit 1 with a list of URLs.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 负责管理历史记录的添加等功能
 */

public final class HistoryManager {

	/**
	 * 添加一个访问记录
	 * 
	 * @param url
	 * @param title
	 */
	public static void addVisit(final String url, final String title) {
		// Null or empty URLs are not recorded.
		if (TextUtils.isEmpty(url))
			return;
		final SQLiteDatabase db = BrowserDatabaseHelper.getInstance()
				.getUserDatabase();
		Cursor c = db.query("history", DownloadProjection.HISTORY_PROJECTION,
				"url= ?", new String[] { url }, null, null, null);
		if (c != null) {
			try {
				// A known URL gets one more visit and a new timestamp, and the method returns
				// without inserting; only the first matching row is updated.
				if (c.moveToFirst()) {
					long id = c.getLong(c.getColumnIndexOrThrow("_id"));
					ContentValues values = new ContentValues();
					int visits = c.getInt(c.getColumnIndexOrThrow("visits"));
					values.put("visits", visits + 1);
					values.put("last_visit", System.currentTimeMillis());
					db.update("history", values, "_id=" + id, null);
					return;
				}
			} finally {
				c.close();
			}
		}

		// Pruning happens only on the insert path, so repeat visits never remove entries.
		trimOldHistory();

		ContentValues values = new ContentValues();
		values.put("last_visit", System.currentTimeMillis());
		values.put("visits", 1);
		values.put("title", title);
		values.put("url", url);
		db.insert("history", null, values);
	}

	/**
	 * 删除旧的历史记录
	 */
	private static void trimOldHistory() {
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance()
				.getUserDatabase();
		Cursor cursor = db.query("history",
				DownloadProjection.HISTORY_PROJECTION, null, null, null, null,
				"last_visit");
		if (cursor != null) {
			try {
				// Above 250 rows, up to the five oldest by last_visit are deleted in one
				// transaction. Example: 251 rows drop to 246, and the new row makes 247.
				int waterline = 250;
				int entries = cursor.getCount();
				if (entries > waterline) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndexOrThrow("_id");
						db.beginTransaction();
						try {
							for (int i = 0; i < 5; i++) {
								long id = cursor.getLong(index);
								db.delete("history", "_id=" + id, null);

								if (!cursor.moveToNext())
									break;
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 标记哪些需要同步
	 * 
	 * @param urls
	 */
	public static void markSynced(ArrayList urls) {
		// Flagged rows whose URL is absent from urls get status 0, and flagged rows whose URL is
		// present drop that URL from the caller's list. Example: flagged A and B with urls [B, C]
		// clears A and keeps B.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance()
				.getUserDatabase();
		Cursor c = db.query("history", DownloadProjection.HISTORY_PROJECTION,
				"(status&1) = 1", null, null, null, null);
		if (c != null) {
			try {
				int idIndex = c.getColumnIndexOrThrow("_id");
				int urlIndex = c.getColumnIndexOrThrow("url");
				ContentValues statusValue = new ContentValues();
				statusValue.put("status", 0);

				for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
					String url = c.getString(urlIndex);
					int index = urls.indexOf(url);
					if (index == -1)
						db.update("history", statusValue, "_id=?",
								new String[] { c.getString(idIndex) });
					else
						urls.remove(index);
				}

			} finally {
				c.close();
			}
		}

		// Leftover URLs get bit 1 set through one placeholder each, so three give url=? OR url=?
		// OR url=?; elements must be Strings for toArray.
		final int count = urls.size();
		if (count > 0) {
			String queryString = "";
			for (int i = 0; i < count; i++) {
				if (i > 0)
					queryString += " OR ";
				queryString += "url=?";
			}
			db.execSQL("UPDATE history SET status=(status | 1) WHERE "
					+ queryString, urls.toArray(new String[urls.size()]));
		}
	}
}
