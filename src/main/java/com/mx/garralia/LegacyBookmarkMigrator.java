/*
 * Copies rows whose type has bit 2 set from an older per-user database file into the bookmark
 * table of the database passed in. migrate picks the old file name, opens the file, runs
 * copyBookmarks and closes it.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;

import java.io.File;

/**
 * Copies the bookmarks of the old database file into the new database and
 * deletes the old file afterwards.
 */

public final class LegacyBookmarkMigrator {
	private Context context = null;
	private SQLiteDatabase database = null;
	private SQLiteDatabase oldDatabase = null;

	LegacyBookmarkMigrator(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
	}

	final void migrate() {
		AccountManager.getInstance();
		String userId = AccountManager.getCurrentUser().userId;
		// An empty or null userId gives mxbrowser.db, and userId 42 gives USER42.db; if that file
		// is missing, nothing happens.
		String oldDbName = TextUtils.isEmpty(userId) ? "mxbrowser.db"
				: "USER" + userId + ".db";
		boolean exists = context.getDatabasePath(oldDbName).exists();
		if (exists && oldDatabase == null)
			oldDatabase = context.openOrCreateDatabase(oldDbName, 0, null);

		if (exists) {
			boolean copied = false;
			try {
				copyBookmarks();
				copied = true;
			} finally {
				String oldNameString = oldDatabase.getPath();
				oldDatabase.close();
				File oldFile = new File(oldNameString);
				if (copied)
					oldFile.delete();
			}
		}
	}

	private void copyBookmarks() {
		Cursor c = oldDatabase
				.query("bookmarks",
						new String[] { "_id", "guid", "parent_id", "level",
								"title", "url", "type", "order_val" },
						" (type & 2) = 2", null, null, null, null);
		if (c != null) {
			database.beginTransaction();
			try {
				for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
					ContentValues newRow = new ContentValues();
					newRow.put("_id", c.getLong(0));
					newRow.put("guid", c.getString(1));
					newRow.put("parent", c.getLong(2));
					newRow.put("level", c.getInt(3));
					newRow.put("title", c.getString(4));
					newRow.put("url", c.getString(5));
					// Old ids are kept, an old type of 6 becomes 1 and anything else becomes 0,
					// and order_val becomes position.
					newRow.put("type", c.getInt(6) == 6 ? 1 : 0);
					newRow.put("position", c.getInt(7));
					database.insert("bookmark", null, newRow);
				}

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				c.close();
			}
		}
	}
}
