/*
 * Cursor adapter for the channel edit list. Each row is a checked text item built from section_id,
 * title and status. Edits not yet saved, held in channelItems, override the stored status.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import java.util.HashMap;

/**
 * 频道编辑列表：分区下的频道及其订阅状态
 */
final class ChannelAdapter extends CursorAdapter {

	private String parentId;
	/**
	 * Keyed by section_id; while null, the cursor's status is used as it is.
	 */
	private HashMap<String, ChannelInfo> channelItems;

	ChannelAdapter(Context context, Cursor c, String parentId) {
		super(context, c, false);
		this.parentId = parentId;
	}

	void setChannelItems(HashMap<String, ChannelInfo> channelItems) {
		this.channelItems = channelItems;
	}

	String getParentId() {
		return parentId;
	}

	void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/** 位置上频道的当前状态，编辑中改过的以 channelItems 为准 */
	ChannelInfo getChannel(Cursor c) {
		// A new ChannelInfo on each call, so callers can change its status without touching the
		// cursor or the map.
		ChannelInfo item = new ChannelInfo();
		item.sectionId = c.getString(c.getColumnIndex("section_id"));
		item.title = c.getString(c.getColumnIndex("title"));
		item.status = c.getInt(c.getColumnIndex("status"));
		// E.g. cursor status 0 while channelItems holds that section with status 1: the row shows
		// as subscribed.
		ChannelInfo changed = channelItems == null ? null : channelItems.get(item.sectionId);
		if (changed != null) {
			item.status = changed.status;
		}
		return item;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, android.R.layout.simple_list_item_checked, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ChannelInfo item = getChannel(cursor);
		CheckedTextView text = (CheckedTextView) view;
		text.setText(item.title);
		// Only status 1 checks the row; any other value shows it unchecked.
		text.setChecked(item.status == 1);
	}
}
