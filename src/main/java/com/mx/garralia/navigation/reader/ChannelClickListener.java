/*
 * Item click listener for the channel edit list. It flips a channel's subscription, records the
 * new state in the view's channelItems, and then redraws the list.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点击频道：未订阅则订阅，已订阅则退订
 */
final class ChannelClickListener implements AdapterView.OnItemClickListener {

	final MxReaderSubscribeClientView view;

	ChannelClickListener(MxReaderSubscribeClientView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		ChannelInfo item = view.channelAdapter.getChannel(c);
		if (item.status == 0) {
			view.subscribeChannel(item);
			item.status = 1;
		} else {
			view.unsubscribeChannel(item);
			item.status = 0;
		}
		// Recording the edit lets ChannelAdapter show the new status even though the cursor still
		// holds the old one.
		view.channelItems.put(item.sectionId, item);
		view.showChannelList(view.channelAdapter.getParentId(), false);
	}
}
