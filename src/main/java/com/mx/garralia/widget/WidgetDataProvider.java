package com.mx.garralia.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.navigation.reader.ReaderConfig;

/** The reader's channels and news as the GO widget reads them: through the browser's CommonProvider. */
final class WidgetDataProvider {
	static final Uri READER = Uri.parse("content://com.mx.garralia.commonprovider/reader");
	static final Uri READER_ITEM = Uri.parse("content://com.mx.garralia.commonprovider/reader_item");
	static final String[] ITEM_COLUMNS = { "item_id", "title", "creator", "item_updated", "section_id", "has_read" };

	/** The first channel the user subscribed to, else the reader's first default channel. */
	static String getCurrentChannelKey(Context context) {
		String key = ReaderConfig.DEFAULT_CHANNEL_KEYS[0];
		Cursor c = context.getContentResolver().query(READER, new String[] { "section_id" }, "status=1", null, "position");
		if (c != null) {
			if (c.moveToFirst()) {
				key = c.getString(0);
			}
			c.close();
		}
		return key;
	}

	/** The news of the current channel. */
	static Cursor queryCursor(Context context) {
		return queryByUrl(context, getCurrentChannelKey(context));
	}

	/** How many news the reader holds in all. */
	static int getDataCount(Context context) {
		Cursor c = context.getContentResolver().query(READER_ITEM, new String[] { "_id" }, null, null, null);
		int count = c == null ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		return count;
	}

	static boolean isSubscribed(Context context, String channelKey) {
		Cursor c = context.getContentResolver().query(READER, new String[] { "_id" }, "section_id=? and status=1",
				new String[] { channelKey }, null);
		boolean subscribed = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return subscribed;
	}

	static void markRead(Context context, int itemId, String channelKey) {
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		context.getContentResolver().update(READER_ITEM, values, "section_id=? and item_id=?",
				new String[] { channelKey, String.valueOf(itemId) });
	}

	/** The news of a channel in the reader's order (top news, then the newest). */
	static Cursor queryByUrl(Context context, String channelKey) {
		return context.getContentResolver().query(READER_ITEM, ITEM_COLUMNS, "section_id=?", new String[] { channelKey },
				"top_news desc, item_updated desc, _id desc");
	}
}
