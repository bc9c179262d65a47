/*
 * Cursor adapter for the most visited list that binds title, url and the add_to_qa flag by hand
 * into quickdial_add_list_item rows.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.R;

// rows of the most visited sites; a site already in the quick dial shows as added
final class MostVisitedAdapter extends SimpleCursorAdapter {
	final QuickDialMostVisitedFragment fragment;

	MostVisitedAdapter(QuickDialMostVisitedFragment fragment, Context context,
			String[] from, int[] to) {
		// Starts with no cursor; MostVisitedHandler supplies one through changeCursor once loading
		// ends.
		super(context, R.layout.quickdial_add_list_item, null, from, to);
		this.fragment = fragment;
	}

	/**
	 * Overriding bindView replaces SimpleCursorAdapter's own from/to binding, so the cursor must
	 * contain title, url and add_to_qa columns by name.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.item_title)).setText(cursor
				.getString(cursor.getColumnIndex("title")));
		((TextView) view.findViewById(R.id.item_text)).setText(cursor
				.getString(cursor.getColumnIndex("url")));
		((ImageView) view.findViewById(R.id.item_image)).setImageResource(cursor
				.getInt(cursor.getColumnIndex("add_to_qa")) != 0 ? R.drawable.ctr_radio_bg_checked
				: R.drawable.ctr_radio_bg_unchecked);
	}
}
