/*
 * Supplies the rows of a bookmark edit list whose items are FolderItem objects: each row shows the
 * item's title and, under it, one " ." for each nesting level, and each row's id is the FolderItem
 * id.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class BookmarkEditAdapter extends ArrayAdapter {
	
	final BookmarkEditView editView;

	public BookmarkEditAdapter(BookmarkEditView view, Context context) {
		// Resource id 0 is passed because getView inflates bm_edit_item itself.
		super(context, 0);
		editView = view;
	}

	@Override
	public final long getItemId(int position) {
		return ((FolderItem) getItem(position)).id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.bm_edit_item, null);
		}

		FolderItem fi = (FolderItem) getItem(position);

		final TextView tv = (TextView) convertView.findViewById(R.id.bookmark_edit_title);

		tv.setText(fi.title);

		TextView subline = (TextView) convertView.findViewById(R.id.bookmark_edit_level);

		// Top-level items clear the subline, because a recycled row may still show dots; level 2
		// gives " . .".
		if (fi.level == 0) {
			subline.setText("");
		} else {
			int level = fi.level;

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < level; i++) {
				sb.append(" .");
			}

			subline.setText(sb.toString());
		}

		return convertView;
	}

	
}
