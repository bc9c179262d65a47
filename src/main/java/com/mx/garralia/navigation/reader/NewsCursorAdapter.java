/*
 * Cursor adapter for channel articles. Each row is a horizontal LinearLayout holding an image plus
 * the platform two-line item, filled from title, has_read, brief and icon_url. Thumbnails come
 * from the adapter's own NewsImageLoader.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 频道文章列表：标题、摘要与缩略图，已读文章标题变灰
 */
final class NewsCursorAdapter extends CursorAdapter {

	final String sectionId;
	/**
	 * One loader per adapter, which other code reaches through getImageLoader.
	 */
	private final NewsImageLoader imageLoader = new NewsImageLoader();

	NewsCursorAdapter(Context context, String sectionId, Cursor c) {
		super(context, c, false);
		this.sectionId = sectionId;
	}

	NewsImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		// A width of 0 keeps the image hidden until bindView finds an icon URL.
		row.addView(new ImageView(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
		row.addView(View.inflate(context, android.R.layout.simple_list_item_2, null));
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout row = (LinearLayout) view;
		// Child 0 is the image added first in newView; the text views are found by the platform
		// ids text1 and text2.
		ImageView image = (ImageView) row.getChildAt(0);
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		TextView brief = (TextView) view.findViewById(android.R.id.text2);
		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		// has_read equal to 1 greys the title; any other value leaves it black.
		title.setTextColor(cursor.getInt(cursor.getColumnIndex("has_read")) == 1 ? Color.GRAY : Color.BLACK);
		brief.setText(cursor.getString(cursor.getColumnIndex("brief")));
		String icon = cursor.getString(cursor.getColumnIndex("icon_url"));
		if (TextUtils.isEmpty(icon)) {
			// Rows are recycled, so the width goes back to 0 for an article without an icon;
			// otherwise an earlier thumbnail would stay visible.
			image.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imageLoader.load(image, icon);
		}
	}
}
