/*
 * Inserts one row into the diyskin table from the given fields and returns what
 * SQLiteDatabase.insert returns: the new row id, or -1 when the insert fails.
 */
package com.mx.garralia.skin.skincenter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class SkinDao {

	public static long insertSkin(SQLiteDatabase db, String name, String path, String thumbnailPath, String url,
			String thumbnailUrl, int source, boolean isSelected, int downloadState) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("thumbnailPath", thumbnailPath);
		values.put("url", url);
		values.put("thumbnailUrl", thumbnailUrl);
		values.put("source", source);
		// The flag is stored as 1 or 0 because SQLite has no boolean type.
		values.put("isSelected", isSelected ? 1 : 0);
		values.put("downloadState", downloadState);
		return db.insert("diyskin", null, values);
	}
}
