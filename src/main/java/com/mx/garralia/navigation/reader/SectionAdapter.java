/*
 * Lists the top-level reader sections from a cursor; a tap on a row opens that section's channel
 * list. newView attaches the click listener once per created row, while bindView updates the text
 * and the section-id tag whenever a row is reused. The cursor is passed with autoRequery off, so
 * it does not refresh on its own.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * 分区列表，点击分区显示其频道
 */
final class SectionAdapter extends CursorAdapter implements View.OnClickListener {

	final MxReaderSubscribeClientView view;

	SectionAdapter(MxReaderSubscribeClientView view, Context context, Cursor c) {
		super(context, c, false);
		this.view = view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(context, android.R.layout.simple_list_item_1, null);
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		((TextView) v).setText(cursor.getString(cursor.getColumnIndex("title")));
		v.setTag(cursor.getString(cursor.getColumnIndex("section_id")));
	}

	@Override
	public void onClick(View v) {
		view.showChannelList((String) v.getTag(), true);
	}
}
