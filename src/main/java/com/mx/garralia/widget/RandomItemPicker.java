/*
 * pickRandomItem takes ownership of the cursor: it closes the cursor before returning and never
 * returns anything but LOADED. getIconRes resolves the item's icon, trying ReaderConfig first and
 * then the parent section's icon_url row.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.mx.garralia.R;
import com.mx.garralia.navigation.reader.ReaderConfig;

/** Fills the widget's item from the news row at pos (the next ones where a row has no title) and closes the cursor. */
final class RandomItemPicker {

	static LoadResult pickRandomItem(Context context, Cursor cursor, int count, int pos, int tries, WidgetItem item) {
		cursor.moveToPosition(pos);
		String title = cursor.getString(cursor.getColumnIndex("title"));
		// Untitled rows are skipped, wrapping by modulo. With tries 0, count 5 and pos 3, rows 3,
		// 4, 0, 1 and 2 are tried in turn. If none has a title, row 2 is used with its empty
		// title.
		if (TextUtils.isEmpty(title) && tries + 1 < count) {
			return pickRandomItem(context, cursor, count, (pos + 1) % count, tries + 1, item);
		}
		item.title = title;
		item.itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
		item.channelKey = cursor.getString(cursor.getColumnIndex("section_id"));
		item.url = item.channelKey;
		item.source = cursor.getString(cursor.getColumnIndex("creator"));
		item.updateTime = DateFormat.format("MM-dd kk:mm", cursor.getLong(cursor.getColumnIndex("item_updated"))).toString();
		item.iconRes = getIconRes(context, item.channelKey);
		item.numFlag = 0;
		// Rewinding to before the first row lets the loop count unread rows across the whole
		// cursor, not only the chosen row.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("has_read")) == 0) {
				item.numFlag++;
			}
		}
		cursor.close();
		return LoadResult.LOADED;
	}

	/** The icon of a default section, else the icon of the section the channel belongs to. */
	private static int getIconRes(Context context, String channelKey) {
		String name = null;
		for (int i = 0; i < ReaderConfig.sectionIds.length; i++) {
			if (ReaderConfig.sectionIds[i].equals(channelKey)) {
				name = ReaderConfig.sectionIcons[i];
			}
		}
		if (name == null) {
			Cursor c = context.getContentResolver().query(WidgetDataProvider.READER, new String[] { "icon_url" },
					"section_id=(select parent_id from reader where section_id=?)", new String[] { channelKey }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					name = c.getString(0);
				}
				c.close();
			}
		}
		// getIdentifier returns 0 for an unknown name. So both a missing name and an unresolved
		// name fall back to rss_icon.
		int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? R.drawable.rss_icon : id;
	}
}
