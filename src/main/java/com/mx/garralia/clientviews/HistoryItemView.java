/*
 * One list row holding a favicon, title, URL and time. It is inflated from history_item into this
 * layout, and its parts are exposed as public fields that HistoryAdapter fills.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class HistoryItemView extends RelativeLayout {
	public ImageView favicon;
	public TextView timeView;
	public TextView titleView;
	public TextView urlView;
	final MxHistoryClientView owner;

	public HistoryItemView(MxHistoryClientView historyView, Context context) {
		super(context);
		this.owner = historyView;
		inflate(this.getContext(), R.layout.history_item, this);
		int itemHeight = (int)this.getResources().getDimension(R.dimen.view_item_height);
		// -1 is MATCH_PARENT, so each row spans the list width at a fixed height.
		this.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
		int paddingLeft = (int)this.getResources().getDimension(R.dimen.paddingLeft);
		int paddingRight = (int)this.getResources().getDimension(R.dimen.paddingRight);
		this.setPadding(paddingLeft, 0, paddingRight, 0);
		// 16 is Gravity.CENTER_VERTICAL.
		this.setGravity(16);
		this.favicon = (ImageView)this.findViewById(R.id.favicon);
		this.timeView = (TextView)this.findViewById(R.id.history_time);
		this.titleView = (TextView)this.findViewById(R.id.history_title);
		this.urlView = (TextView)this.findViewById(R.id.history_url);
	}

	/**
	 * Disabled rows, which are the group headers, never show the pressed state.
	 */
	@Override
	public final void setPressed(boolean pressed) {
		if(this.isEnabled()) {
			super.setPressed(pressed);
		}

	}
}
