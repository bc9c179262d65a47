/*
 * Static SQLite helpers for two tables. "channel" holds the feeds, with title, url, source and an
 * add_widget flag. "channel_item" holds their entries, keyed by channel_id, with pub_Date and a
 * read flag. Methods that return a Cursor leave closing it to the caller; most others close their
 * own cursor, print any caught exception and return a default. Deleting a channel also removes its
 * items, and truncateChannelItem cuts a channel down to its newest 50 items. Only
 * queryRssChannelCount gets its database from BrowserDatabase; the rest use the one passed in.
 */
package com.mx.garralia.rss;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxTableDefine;
import com.mx.calnovan.StringUtils;

public class RssDbWrapper {

	public static Cursor getAllChannel(SQLiteDatabase dbase) {
		return dbase.query("channel",
				MxTableDefine.RSS_CHANNEL_PROJECTION, null, null, null, null,
				"_id ASC");
	}

	public static Cursor getChannelById(SQLiteDatabase dbase, long id) {
		return dbase.query("channel",
				MxTableDefine.RSS_CHANNEL_PROJECTION,
				"_id = '" + id + "'", null, null,
				null, "_id ASC");
	}

	/**
	 * The items are deleted only when the channel delete removed at least one row, so an id with
	 * no channel row leaves any items under it in place.
	 */
	public static void delChannelById(SQLiteDatabase dbase, long id) {
		try {
			int result = dbase.delete("channel",
					"_id = '" + id + "'", null);
			if (result > 0) {
				try {
					dbase.delete(
							"channel_item",
							"channel_id = '" + id + "'", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Title and url are trimmed before sanitizing, and a null value reaches sanitize as null. Only
	 * IllegalStateException is caught.
	 */
	public static void insertRssChannel(SQLiteDatabase dbase, String title,
			String url, int source) {
		try {
			ContentValues cv = new ContentValues();
			if (title != null) {
				title = title.trim();
			}
			cv.put("title", StringUtils.sanitize(title));
			if (url != null) {
				url = url.trim();
			}
			cv.put("url", StringUtils.sanitize(url));
			cv.put("source", source);
			dbase.insert("channel", null, cv);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static boolean isExistRssChannel(SQLiteDatabase dbase, String url) {
		boolean ret = false;
		// String.valueOf turns a null url into the text "null", so a null lookup matches only a
		// stored literal "null". The cursor is closed before returning.
		Cursor c = dbase.query("channel",
				MxTableDefine.RSS_CHANNEL_PROJECTION, "url=?",
				new String[] { String.valueOf(url) }, null, null, null);
		if (c.getCount() > 0) {
			ret = true;
		}
		c.close();
		return ret;
	}

	public static Cursor getChannelItemByChannelId(SQLiteDatabase dbase,
			int channel_id) {
		Cursor c = null;

		c = dbase.query("channel_item",
				MxTableDefine.RSS_CHANNEL_ITEM_PROJECTION,
				"channel_id = '"
						+ channel_id + "'", null, null, null,
				"pub_Date DESC");

		return c;
	}

	/**
	 * Returns -1 only when the query throws. An aggregate query yields one row even for a channel
	 * with no items, so that case is read from a NULL column. The alias lets getColumnIndex find
	 * the max.
	 */
	public static Long getMaxPubDateByChannelId(SQLiteDatabase dbase,
			int channel_id) {
		long ret = -1;
		Cursor c = null;
		try {
			String[] projection = { "max(pub_date) as pub_Date" };
			c = dbase.query("channel_item", projection,
					"channel_id = '"
							+ channel_id + "'", null, null, null, null);
			if (c.moveToFirst()) {
				ret = c
						.getLong(c
								.getColumnIndex("pub_Date"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * As with the pub date, -1 comes only from a failed query; an empty table still returns one
	 * row holding NULL.
	 */
	public static int getMaxIdFromChannel(SQLiteDatabase dbase) {
		int ret = -1;
		Cursor c = null;
		try {
			String[] projection = { "max(_id) as _id" };
			c = dbase.query("channel", projection, null,
					null, null, null, null);
			if (c.moveToFirst()) {
				ret = c.getInt(c
						.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ret;
	}

	/**
	 * Counts by fetching every matching row with the full projection. Returns 0 when the query
	 * fails.
	 */
	public static int getChannelItemCountByChannelId(SQLiteDatabase dbase,
			int channel_id) {
		int ret = 0;
		Cursor c = null;
		try {
			c = dbase.query("channel_item",
					MxTableDefine.RSS_CHANNEL_ITEM_PROJECTION,
					"channel_id = '"
							+ channel_id + "'", null, null, null,
					"_id ASC");
			ret = c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Same count as above, limited to rows where read=0.
	 */
	public static int getChannelItemUnreadByChannelId(SQLiteDatabase dbase,
			int channel_id) {
		Cursor c = null;
		int ret = 0;
		try {
			String where = "channel_id = '"
					+ channel_id + "' AND read=0";
			c = dbase.query("channel_item",
					MxTableDefine.RSS_CHANNEL_ITEM_PROJECTION, where, null,
					null, null, "_id ASC");
			ret = c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	public static Cursor getChannelItemId(SQLiteDatabase dbase, int id) {
		Cursor c = null;

		c = dbase.query("channel_item",
				MxTableDefine.RSS_CHANNEL_ITEM_PROJECTION,
				"_id = '" + id + "'", null,
				null, null, "_id ASC");

		return c;
	}

	/**
	 * Title, url and description are sanitized; pubDate is stored as given.
	 */
	public static void insertToChannelItem(SQLiteDatabase dbase,
			int channel_id, final String title, final String url,
			final Long pubDate, final String description, final int read) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("channel_id", channel_id);
			cv.put("title", StringUtils.sanitize(title));
			cv.put("url", StringUtils.sanitize(url));
			cv.put("pub_Date", pubDate);
			cv.put("description",
					StringUtils.sanitize(description));

			dbase.insert("channel_item", null, cv);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets read=1 on every item of the channel, which brings getChannelItemUnreadByChannelId to 0
	 * for it.
	 */
	public static void markAllReadByChannelId(SQLiteDatabase dbase, long id) {
		try {
			ContentValues cv = new ContentValues();
			cv
					.put("read", 1);
			dbase
					.update("channel_item", cv,
							"channel_id = '"
									+ id + "'", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the add_widget flag that isAddToWidget and getChannelAddWidgetById filter on;
	 * cancelWidgetShow clears it.
	 */
	public static void addToRssWidget(SQLiteDatabase dbase, long id) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("add_widget", 1);
			dbase.update("channel", cv,
					"_id = '" + id + "'", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancelWidgetShow(SQLiteDatabase dbase, long id) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("add_widget", 0);
			dbase.update("channel", cv,
					"_id = '" + id + "'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAddToWidget(SQLiteDatabase dbase, long id) {
		Cursor c = null;
		boolean flage = false;
		try {
			String where = "_id = '" + id
					+ "' AND add_widget=1";
			c = dbase.query("channel",
					MxTableDefine.RSS_CHANNEL_PROJECTION, where, null, null,
					null, "_id ASC");
			if (c.getCount() > 0)
				flage = true;
			else
				flage = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		return flage;
	}

	public static Cursor getChannelAddWidgetById(SQLiteDatabase dbase) {
		Cursor c = null;

		c = dbase.query("channel",
				MxTableDefine.RSS_CHANNEL_PROJECTION,
				"add_widget=1", null, null, null,
				"_id ASC");

		return c;
	}

	/**
	 * Sorts oldest first and deletes the first count minus 50 rows. For example, 57 items give
	 * tCount 7, so the 7 oldest go and 50 remain. Exceptions are not caught: they reach the caller
	 * after the cursor is closed.
	 */
	public static void truncateChannelItem(SQLiteDatabase dbase, int channel_id) {
		Cursor c = null;
		try {
			String where = "channel_id = '"
					+ channel_id + "'";
			c = dbase.query("channel_item",
					MxTableDefine.RSS_CHANNEL_ITEM_PROJECTION, where, null,
					null, null, "pub_Date ASC");
			// keep only the newest 50 items, deleting the oldest first
			if (c.moveToFirst() && c.getCount() > 50) {
				int tCount = c.getCount() - 50;
				for (int i = 0; i < tCount; i++) {
					int id = c.getInt(c
							.getColumnIndex("_id"));
					dbase.delete("channel_item",
							"_id = '" + id
									+ "'", null);
					if (!c.moveToNext()) {
						break;
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns 0 when the table is empty because moveToFirst fails, and the row count otherwise.
	 */
	public static int getChannelCount(SQLiteDatabase dbase) {
		int ret = 0;
		Cursor c = null;
		try {
			c = dbase.query("channel",
					MxTableDefine.RSS_CHANNEL_PROJECTION, null, null, null,
					null, "_id ASC");
			if (c.moveToFirst()) {
				ret = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Unlike insertRssChannel, the title is stored without trimming or sanitize.
	 */
	public static void updateRSSChannelTitle(SQLiteDatabase dbase, int id,
			String title) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			dbase.update("channel", cv,
					"_id = '" + id + "'", null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Counts the channels whose source column equals the given value, with the number written
	 * straight into the where clause.
	 */
	public static int queryRssChannelCount(int source) {
		int ret = 0;
		Cursor c = null;
		try {
			c = BrowserDatabase.getInstance().getUserDb().query("channel",
					MxTableDefine.RSS_CHANNEL_PROJECTION, 
					"source = " + source, 
					null, null, null, null);
			if (c != null) {
				ret = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
}
