/*
 * Provides static helpers over the "bookmark" table in the user database. Rows of type 0 are
 * bookmarks and rows of type 1 are folders; they form a tree through "parent" (0 is the root),
 * with "level" as depth and "position" as the order among siblings. The add and update methods
 * fill in parent, level and position from existing rows. Every add, update or delete except
 * addVisitCounts and updateFavicon sets the "sync" preference to true. Favicons are requested
 * through WebIconDatabase, and sIconReceiver stores each received icon on matching bookmarks.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebIconDatabase;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.MxTableDefine;
import com.mx.calnovan.Base64Util;
import android.util.Log;
import com.mx.calnovan.StringUtils;
import com.mx.calnovan.GuidUtils;

import java.io.ByteArrayOutputStream;

public class Bookmark {

	/**
	 * The column that orders siblings: getChildren and getChildFolders sort on it ascending, and
	 * getMaxChildPosition sorts on it descending.
	 */
	private final static String SQL_ORDER = "position";

	/**
	 * One shared listener for all icon requests, so every icon received for requestAllFavicon is
	 * written through updateFavicon.
	 */
	private static WebIconDatabase.IconListener sIconReceiver = new WebIconDatabase.IconListener() {

		@Override
		public void onReceivedIcon(String url, Bitmap icon) {
			Log.d("Bookmark.IconListener", "onReceivedIcon; url:" + url);
			updateFavicon(url, icon);
		}

	};

	/**
	 * Tells WebIconDatabase to keep the icon for each bookmark URL; folders (type 1) are skipped.
	 */
	public static void retainIconsOnStartup() {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		Cursor c = db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "type" + "=?",
				new String[] { Integer.toString(0) }, null,
				null, null);

		if (c != null) {
			try {
				WebIconDatabase iconDb = WebIconDatabase.getInstance();
				int urlIndex = c.getColumnIndexOrThrow("url");
				for (boolean hasData = c.moveToFirst(); hasData; hasData = c
						.moveToNext()) {
					iconDb.retainIconForPageUrl(c.getString(urlIndex));
				}

			} finally {
				c.close();
			}
		}
	}

	/**
	 * Requests icons only for bookmarks whose favicon column is NULL; results arrive later through
	 * sIconReceiver.
	 */
	public static void requestAllFavicon() {
		Log.v("Bookmark", "requestAllFavicon()");
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		Cursor c = db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "type"
						+ "=? AND " + "favicon"
						+ " IS NULL", new String[] { Integer
						.toString(0) }, null, null, null);

		if (c != null) {
			try {
				int urlIndex = c.getColumnIndexOrThrow("url");
				WebIconDatabase iconDb = WebIconDatabase.getInstance();
				for (boolean hasData = c.moveToFirst(); hasData; hasData = c
						.moveToNext()) {
					Log.v("Bookmark", "request icon for url:" + c.getString(urlIndex));
					iconDb.requestIconForPageUrl(c.getString(urlIndex), sIconReceiver);
				}

			} finally {
				c.close();
			}
		}
	}

	/**
	 * Returns an open Cursor; the caller must close it. This also applies to getChildren,
	 * getChildFolders and searchBookmark.
	 */
	public static final Cursor getBookmark(long id) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		return db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "_id"
						+ "=?", new String[] { Long.toString(id) }, null, null,
				null);
	}

	public static final Cursor getChildren(long parentID) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		return db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "parent"
						+ "=?", new String[] { Long.toString(parentID) }, null,
				null, SQL_ORDER);

	}

	public static final Cursor getChildFolders(long parentID) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		return db
				.query("bookmark",
						MxTableDefine.BOOKMARK_PROJECTION,
						"parent" + "=? AND "
								+ "type" + "=?", new String[] {
								Long.toString(parentID),
								Integer.toString(1) }, null,
						null, SQL_ORDER);

	}

	/**
	 * Wraps the keyword in % for a substring LIKE match on title or url; for example, "news"
	 * becomes "%news%". Only bookmarks match, most-visited first, and any % or _ in the keyword
	 * acts as a wildcard.
	 */
	public static final Cursor searchBookmark(CharSequence keyword) {
		StringBuilder pattern = new StringBuilder();
		pattern.append("%");
		pattern.append(keyword);
		pattern.append("%");
		String[] params = { Integer
				.toString(0), pattern.toString(), pattern.toString() };
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		return db.query("bookmark", MxTableDefine.BOOKMARK_PROJECTION,
				"type= ? AND ( title LIKE ? OR url LIKE ? )", params, null, null,
				"visits" + " DESC");
	}

	/**
	 * Returns the _id of the first row with exactly this parent, url and title, or -1 if there is
	 * none.
	 */
	public static final long findBookmark(String title, String url, long parentID) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		Cursor c = db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "parent"
						+ "=? AND " + "url"
						+ "= ? AND " + "title" + "=?", new String[] {
						Long.toString(parentID), url, title }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					return c.getLong(c
							.getColumnIndexOrThrow("_id"));
				}
			} finally {
				c.close();
			}
		}

		return -1L;
	}

	/**
	 * Matches on parent and title only, so a row of either type can be returned; -1 means no
	 * match.
	 */
	public static final long findFolder(String title, long parentID) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		Cursor c = db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "parent"
						+ "=? AND " + "title" + "=?", new String[] {
						Long.toString(parentID), title }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					return c.getLong(c
							.getColumnIndexOrThrow("_id"));
				}
			} finally {
				c.close();
			}
		}

		return -1L;
	}

	/**
	 * A null or empty title or url is rejected before any database work.
	 */
	public static final long addBookmark(String title, String url, long parentID)
			throws SQLException, IllegalArgumentException {
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("invalid title or url");
		}

		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("url", url);
		cv.put("parent", parentID);
		cv.put("type", 0);

		return addBookmark(cv);
	}

	public static final long addBookmarkFolder(String title, long parentID)
			throws SQLException, IllegalArgumentException {
		if (TextUtils.isEmpty(title)) {
			throw new IllegalArgumentException("invalid title");
		}

		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("parent", parentID);
		cv.put("type", 1);

		return addBookmark(cv);
	}

	/**
	 * Fills in missing columns and then inserts the row. cv is modified in place, so the caller
	 * can read the guid, level and position that were used.
	 */
	public static final long addBookmark(ContentValues cv) throws SQLException {
		String guid = cv.getAsString("guid");
		if (TextUtils.isEmpty(guid)) {
			// A new GUID is Base64-encoded and stored as a string.
			guid = new String(Base64Util.encode(GuidUtils.newGuid()));
			cv.put("guid", guid);
		}

		Long parentID = cv.getAsLong("parent");
		// A missing or negative parent becomes 0, the root.
		if (parentID == null || parentID < 0) {
			parentID = Long.valueOf(0);
			cv.put("parent", parentID);
		}

		Integer level = cv.getAsInteger("level");
		if (level == null || level < 0) {
			// Children of the root get level 1; otherwise the level is the parent's level + 1 (a
			// parent at level 2 gives 3). getLevel returns 0 for an unknown parent, so such a
			// child gets level 1.
			if (parentID == 0) {
				level = 1;
			} else {
				level = getLevel(parentID) + 1;
			}
			cv.put("level", level);
		}

		Integer position = cv.getAsInteger("position");
		// Appends after the last sibling: for example, if the largest sibling position is 4, the
		// row gets 5. An empty folder gives 1, because getMaxChildPosition returns 0.
		if (position == null || position < 0) {
			position = getMaxChildPosition(parentID);
			position += 1;
			cv.put("position", position);
		}

		if (!cv.containsKey("last_modify")) {
			cv.put("last_modify", System.currentTimeMillis());
		}

		if (!cv.containsKey("src")) {
			cv.put("src", 0);
		}

		if (!cv.containsKey("visits")) {
			cv.put("visits", 1);
		}

		WebIconDatabase.getInstance()
				.retainIconForPageUrl(cv.getAsString("url"));

		BrowserPreferences.getInstance().putBoolean("sync", true);

		// insertOrThrow throws SQLException on failure instead of returning -1.
		return BrowserDatabase.getInstance().getUserDb()
				.insertOrThrow("bookmark", null, cv);
	}

	public static final void addVisitCounts(long id, int counts) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		// Adds to the stored count inside SQL, so no read is needed first; a negative count lowers
		// it.
		db.execSQL("UPDATE bookmark SET visits=visits+" + counts + " WHERE _id=" + id);
	}

	/**
	 * A null or empty argument leaves that column unchanged. A non-null parentID moves the row and
	 * recomputes its level and its subtree's levels.
	 */
	public static final void updateBookmark(long id, Long parentID, String title,
			String url, Integer posittion) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		ContentValues cv = new ContentValues();

		if (!TextUtils.isEmpty(title)) {
			cv.put("title", title);
		}

		if (!TextUtils.isEmpty(url)) {
			cv.put("url", url);
		}

		if (posittion != null) {
			cv.put("position", posittion);
		}

		// When the row moves, its position is set to the end of the new parent's children, which
		// replaces any posittion that was passed in.
		if (parentID != null) {
			if (parentID == 0) {
				cv.put("position", getMaxChildPosition(parentID) + 1);
				cv.put("level", 1);
			} else {
				Cursor c = Bookmark.getBookmark(parentID);
				boolean getParent = false;
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							if (c.getInt(c
									.getColumnIndexOrThrow("type")) == 1) {
								cv.put("position",
										getMaxChildPosition(parentID) + 1);
								cv.put("level", c.getInt(c
										.getColumnIndexOrThrow("level")) + 1);
								getParent = true;
							}
						}
					} finally {
						c.close();
					}
				}

				// The new parent must exist and be a folder (type 1); otherwise the method throws
				// before any row is updated.
				if (!getParent) {
					throw new IllegalArgumentException("invalid parent:" + parentID);
				}
			}

			cv.put("parent", parentID);
		}

		cv.put("last_modify", System.currentTimeMillis());

		db.update("bookmark", cv, "_id" + "=?",
				new String[] { Long.toString(id) });

		if (parentID != null) {
			// Runs only after a move, when cv holds the new level. For example, a folder moved to
			// the root gets level 1, and its children get 2.
			updateChildLevels(id, cv.getAsInteger("level") + 1);
		}

		BrowserPreferences.getInstance().putBoolean("sync", true);
	}

	/**
	 * Sets every direct child to level, then recurses into each child folder with level + 1, so
	 * the whole subtree's depth follows the moved node.
	 */
	private static void updateChildLevels(long parentID, int level) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		ContentValues cv = new ContentValues();
		cv.put("level", level);
		db.update("bookmark", cv, "parent" + "=?",
				new String[] { Long.toString(parentID) });

		Cursor c = getChildFolders(parentID);
		if (c != null) {
			try {
				int idIdx = c.getColumnIndexOrThrow("_id");
				for (boolean hasData = c.moveToFirst(); hasData; hasData = c
						.moveToNext()) {
					updateChildLevels(c.getLong(idIdx), level + 1);
				}
			} finally {
				c.close();
			}
		}
	}

	public static final void deleteBookmark(long id) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		db.delete("bookmark", "_id" + "=?", new String[] {
				Long.toString(id)
		});

		BrowserPreferences.getInstance().putBoolean("sync", true);
	}

	/**
	 * The recursive delete runs in one transaction, so an exception partway through rolls back
	 * every row it deleted.
	 */
	public static final void deleteFolder(long id) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		db.beginTransaction();
		try {
			innerDeleteFolder(id);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes children first, recursing into subfolders, and then deletes the folder row itself.
	 */
	private static final void innerDeleteFolder(long id) {
		Cursor c = getChildren(id);
		if (c != null) {
			try {
				boolean hasData = c.moveToFirst();
				int idIdx = c.getColumnIndexOrThrow("_id");
				int typeIdx = c.getColumnIndexOrThrow("type");
				while (hasData) {
					long bid = c.getLong(idIdx);
					boolean isFolder = c.getInt(typeIdx) == 1;
					if (!isFolder) {
						deleteBookmark(bid);
					} else {
						innerDeleteFolder(bid);
					}
					hasData = c.moveToNext();
				}
			} finally {
				c.close();
			}
		}

		deleteBookmark(id);
	}

	public static final void updateFavicon(String url, Bitmap icon) {
		Log.v("Bookmark", "updateFavicon(); url=" + url);
		if (!TextUtils.isEmpty(url) && icon != null) {
			ContentValues cv = new ContentValues();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Stored as PNG; the PNG format is lossless, so the quality argument has no effect.
			icon.compress(Bitmap.CompressFormat.PNG, 100, os);

			cv.put("favicon", os.toByteArray());
			SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
			String baseUrl = StringUtils.getBaseUrl(url);
			Log.d("Bookmark", "updateFavicon(); base url:" + baseUrl);

			long st = System.currentTimeMillis();
			// Updates every bookmark whose URL starts with StringUtils.getBaseUrl(url), so all
			// pages under that base URL share one icon; folders are not changed.
			int amount = db.update("bookmark", cv, "type"
					+ "=? AND " + "url" + " LIKE ?", new String[] {
					Integer.toString(0), baseUrl + "%"
			});
			long en = System.currentTimeMillis();
			Log.d("Bookmark", "update favicon; [" + amount + "] rows; [" + (en - st)
					+ "] ms; url:" + baseUrl);
		} else {
			Log.w("Bookmark", "null arguments");
		}
	}

	/**
	 * Gets the largest sibling position through a DESC sort limited to one row; it returns 0 when
	 * the parent has no children.
	 */
	private static final int getMaxChildPosition(long parentID) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		Cursor c = db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "parent"
						+ "=?", new String[] { Long.toString(parentID) }, null, null,
				SQL_ORDER + " DESC", "1");
		int position = 0;

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					position = c.getInt(c
							.getColumnIndexOrThrow("position"));
				}
			} finally {
				c.close();
			}
		}

		return position;
	}

	/**
	 * Returns 0 when no row has this id.
	 */
	public static final int getLevel(long id) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		Cursor c = db.query("bookmark",
				MxTableDefine.BOOKMARK_PROJECTION, "_id"
						+ "=?", new String[] { Long.toString(id) }, null, null,
				null);
		int level = 0;
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					level = c.getInt(c.getColumnIndexOrThrow("level"));
				}
			} finally {
				c.close();
			}
		}
		Log.v("Bookmark", "getLevel; id=" + id + "; level:" + level);
		return level;
	}

}
