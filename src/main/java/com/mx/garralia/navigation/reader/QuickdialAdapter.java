/*
 * Builds the grid of subscribed channel tiles from the static subscribedIds set and itemCache map
 * of MxReaderQuickdialClientView, sorted by ascending position. The list is rebuilt only inside
 * notifyDataSetChanged, so callers must invoke it after changing subscriptions or the cache. Each
 * tile carries its section id as its tag, and only in editing mode are tile clicks passed to the
 * view's click listener.
 */
package com.mx.garralia.navigation.reader;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 已订阅频道的拨号格，按位置排序；编辑状态下点击格子退订
 */
final class QuickdialAdapter extends BaseAdapter implements Comparator<QuickdialItem> {

	final MxReaderQuickdialClientView view;
	private List<QuickdialItem> items = new ArrayList<QuickdialItem>();

	QuickdialAdapter(MxReaderQuickdialClientView view) {
		this.view = view;
	}

	@Override
	public void notifyDataSetChanged() {
		List<QuickdialItem> list = new ArrayList<QuickdialItem>();
		// Holds the subscribedIds lock while reading it; a subscribed id that has no cached item
		// yet is skipped and gives no tile.
		synchronized (MxReaderQuickdialClientView.subscribedIds) {
			for (String id : MxReaderQuickdialClientView.subscribedIds) {
				QuickdialItem item = MxReaderQuickdialClientView.itemCache.get(id);
				if (item != null) {
					list.add(item);
				}
			}
		}
		Collections.sort(list, this);
		// The finished list replaces the old one whole, so the grid never sees it half-built.
		items = list;
		super.notifyDataSetChanged();
	}

	@Override
	public int compare(QuickdialItem a, QuickdialItem b) {
		return a.position - b.position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public QuickdialItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuickdialItem item = getItem(position);
		TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(view.getContext());
		tile.setGravity(Gravity.CENTER);
		String title = TextUtils.isEmpty(item.showTitle) ? item.title : item.showTitle;
		// A channel titled "Tech" with 3 unread articles shows "Tech (3)"; at 0 unread only the
		// title is shown.
		tile.setText(item.unreadCount > 0 ? title + " (" + item.unreadCount + ")" : title);
		tile.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		// QuickdialClickListener reads this tag to know which channel to unsubscribe.
		tile.setTag(item.sectionId);
		if (view.isEditing()) {
			tile.setOnClickListener(view.getClickListener());
		} else {
			tile.setOnClickListener(null);
			// setOnClickListener, even with null, makes a view clickable, so clickability is
			// turned off explicitly.
			tile.setClickable(false);
		}
		return tile;
	}
}
