/*
 * Keeps the reader's channel and article data in the reader and reader_item tables of mxcommon.db,
 * which it opens through BrowserDatabaseHelper. Every query and update goes through getDatabase,
 * which makes sure both tables exist before handing out the database. The reader table holds both
 * top-level sections and their channels, linked by parent_id, and its status column is the
 * subscription flag (1 subscribed, 0 not). Articles are keyed by section_id plus item_id and carry
 * their own has_read flag.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;

/**
 * 阅读器数据: mxcommon.db 中的 reader（分区/频道）与 reader_item（文章）表，CommonProvider 对外提供同样的表
 */
public final class NewsDatabase {

	/**
	 * The database instance whose tables were last ensured; a different instance from the helper
	 * makes getDatabase run the CREATE statements again, which IF NOT EXISTS makes harmless.
	 */
	private static SQLiteDatabase created;

	static SQLiteDatabase getDatabase() {
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
		if (db != created) {
			db.execSQL("CREATE TABLE IF NOT EXISTS reader (_id INTEGER PRIMARY KEY,title TEXT,section_id TEXT,description TEXT,icon BLOB,"
					+ "show_img BLOB,show_title TEXT,icon_url TEXT,parent_id TEXT,language TEXT,position INTEGER DEFAULT 0,"
					+ "status INTEGER DEFAULT 0,sort_id INTEGER DEFAULT 0,unread_count INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS reader_item (_id INTEGER PRIMARY KEY,title TEXT,item_id TEXT,from_uri TEXT,icon_url TEXT,"
					+ "icon_path TEXT,info TEXT,brief TEXT,creator TEXT,item_updated LONG,section_id TEXT,has_read INTEGER DEFAULT 0,"
					+ "top_news INTEGER DEFAULT 0,info_type INTEGER DEFAULT 0);");
			created = db;
		}
		return db;
	}

	/** 频道下的文章，置顶与最新的在前 */
	public static Cursor queryNews(String sectionId) {
		// Pinned articles come first (higher top_news), then the newest item_updated, with ties
		// broken by the highest _id.
		return getDatabase().query("reader_item", null, "section_id=?", new String[] { sectionId }, null, null,
				"top_news desc, item_updated desc, _id desc");
	}

	public static Cursor querySection(String sectionId) {
		return querySectionById(sectionId, false);
	}

	public static Cursor querySectionById(String sectionId, boolean ordered) {
		// With ordered set the rows come by ascending position; otherwise SQLite gives no order.
		return getDatabase().query("reader", null, "section_id=?", new String[] { sectionId }, null, null,
				ordered ? "position" : null);
	}

	/** parentId 为 "0" 时为分区列表，否则为分区下的频道 */
	public static Cursor queryChildren(String parentId, boolean ordered) {
		return getDatabase().query("reader", null, "parent_id=?", new String[] { parentId }, null, null,
				ordered ? "position" : null);
	}

	/** 所有频道（不含顶层分区）及其订阅状态 */
	public static Cursor queryChannels() {
		// A row whose parent_id is NULL fails the <> test in SQL too, so it is left out along with
		// the top-level sections.
		return getDatabase().query("reader", null, "parent_id<>'0'", null, null, null, "position");
	}

	public static void subscribe(String sectionId) {
		setStatus(sectionId, 1);
	}

	public static void unsubscribe(String sectionId) {
		setStatus(sectionId, 0);
	}

	private static void setStatus(String sectionId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Updates every row with that section_id; an unknown id changes nothing and reports no
		// error.
		getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
	}

	static void markRead(long id) {
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		// The id is the reader_item _id, as handed over by the list's item click.
		getDatabase().update("reader_item", values, "_id=" + id, null);
	}

	/** 保存一篇文章，已存在（同一 item_id）时更新 */
	static void saveItem(ContentValues values) {
		SQLiteDatabase db = getDatabase();
		// Both keys must be in values: rows match on the pair, so the same item_id under two
		// sections gives two rows.
		String[] args = { values.getAsString("section_id"), values.getAsString("item_id") };
		// Update first and insert only when no row matched, so saving an article twice leaves one
		// row holding the latest values.
		if (db.update("reader_item", values, "section_id=? and item_id=?", args) == 0) {
			db.insert("reader_item", null, values);
		}
	}
}
