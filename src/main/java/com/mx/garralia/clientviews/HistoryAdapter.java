/*
 * Feeds a history list from a cursor and splits it into two groups when the leading rows carry
 * status bit 2. setCursor counts those leading rows and stores the count in the owning view's
 * itemCount. getCount, getView and getItemId all read that count to map list positions to cursor
 * rows, and the context menu listener reads it too. With a nonzero count, position 0 is a header
 * and positions 1 to the count show the flagged rows. The next position is a second header, and
 * later positions are shifted back by two. Header rows report id -1 and are disabled.
 */
package com.mx.garralia.clientviews;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.tablet.R;

final class HistoryAdapter extends BaseAdapter {
	final MxHistoryClientView historyView;
	/**
	 * Row source; getView and getItemId move its position on each call, so no caller can rely on
	 * where it points between calls.
	 */
	private Cursor cursor;
	private int titleColumn;
	private int urlColumn;
	private int statusColumn;
	private int idColumn;
	private int lastVisitColumn;
	private int faviconColumn;
	/**
	 * One span instance is reused for every header title.
	 */
	private TextAppearanceSpan titleSpan;

	HistoryAdapter(MxHistoryClientView historyView) {
		titleSpan = new TextAppearanceSpan(historyView.getContext(), R.style.history_group_title);
		this.historyView = historyView;
	}

	/**
	 * Passing the same cursor again does nothing. Column indexes are refreshed only for a non-null
	 * cursor; a null cursor gives a count of 0 and an empty list. Returns this so calls can be
	 * chained.
	 */
	public final HistoryAdapter setCursor(Cursor cursor) {
		if (this.cursor != cursor) {
			this.cursor = cursor;
			if (this.cursor != null) {
				this.idColumn = cursor.getColumnIndex("_id");
				this.statusColumn = cursor.getColumnIndex("status");
				this.titleColumn = cursor.getColumnIndex("title");
				this.urlColumn = cursor.getColumnIndex("url");
				this.lastVisitColumn = cursor.getColumnIndex("last_visit");
				this.faviconColumn = cursor.getColumnIndex("favicon");
			}

			// count the leading rows flagged as last opened
			int lastOpenedCount = 0;
			// Only the leading run counts: with statuses 2, 3, 0, 2 the loop stops at the third
			// row and the count is 2, so the last flagged row falls in the default group.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					boolean lastOpened;
					if ((cursor.getInt(this.statusColumn) & 2) == 2) {
						lastOpened = true;
					} else {
						lastOpened = false;
					}

					if (!lastOpened) {
						break;
					}

					++lastOpenedCount;
				} while (cursor.moveToNext());
			}

			// Set before notifying so the list's next getCount already sees the new grouping.
			historyView.itemCount = lastOpenedCount;
			super.notifyDataSetChanged();
		}

		return this;
	}

	public final Cursor getCursor() {
		return this.cursor;
	}

	/**
	 * Drops the grouping without notifying the list; the shown callers reload right after, which
	 * rebuilds it.
	 */
	public final void resetLastOpened() {
		historyView.itemCount = 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// A recycled view may have shown either a header or a row, so each bind method resets the
		// visibility and enabled state it depends on.
		if (convertView == null) {
			itemView = new HistoryItemView(historyView, historyView.getContext());
		} else {
			itemView = convertView;
		}

		Cursor cursor = this.cursor;
		// With no cursor, or a closed one, null is returned instead of a view.
		if (cursor != null && !cursor.isClosed()) {
			int lastOpenedCount = historyView.itemCount;
			HistoryItemView historyItem = (HistoryItemView) itemView;
			// Example with 2 flagged rows: position 0 is the last-opened header, positions 1 and 2
			// show cursor rows 0 and 1, position 3 is the default header, and position 4 shows
			// cursor row 2.
			if (lastOpenedCount > 0) {
				if (position == 0) {
					this.bindGroupTitle(historyItem, historyView.getContext().getString(R.string.history_last_opened));
				} else if (position == lastOpenedCount + 1) {
					this.bindGroupTitle(historyItem, historyView.getContext().getString(R.string.history_default_name));
				} else {
					if (position <= lastOpenedCount) {
						cursor.moveToPosition(position - 1);
					} else if (position > lastOpenedCount + 1) {
						cursor.moveToPosition(position - 2);
					}

					this.bindCursorRow(historyItem, cursor);
				}
			} else {
				cursor.moveToPosition(position);
				this.bindCursorRow(historyItem, cursor);
			}
		} else {
			itemView = null;
		}

		return itemView;
	}

	/**
	 * Restores the row look, since a recycled view may have been a header with hidden fields and a
	 * disabled state.
	 */
	private void bindCursorRow(HistoryItemView historyItem, Cursor cursor) {
		historyItem.favicon.setVisibility(View.VISIBLE);
		historyItem.timeView.setVisibility(View.VISIBLE);
		historyItem.urlView.setVisibility(View.VISIBLE);
		historyItem.setEnabled(true);
		historyItem.setBackgroundDrawable(historyView.getBookmarkDrawable());
		historyItem.titleView.setText(cursor.getString(this.titleColumn));
		String url = cursor.getString(this.urlColumn);
		historyItem.urlView.setText(url);
		long lastVisit = cursor.getLong(this.lastVisitColumn);
		String time;
		// Visits from today show the hour and minute in 24-hour form; older visits show the month
		// and day.
		if (DateUtils.isToday(lastVisit)) {
			time = DateFormat.format("kk:mm", lastVisit).toString();
		} else {
			time = DateFormat.format("MM-dd", lastVisit).toString();
		}

		historyItem.timeView.setText(time);
		Bitmap icon = null;

		// A missing or undecodable icon, or an error while reading the blob, leaves icon null, and
		// the default drawable is used.
		try {
			byte[] iconData = cursor.getBlob(this.faviconColumn);
			if (iconData != null) {
				icon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
			}
		} catch (Exception e) {
		}

		if (icon != null) {
			historyItem.favicon.setImageBitmap(icon);
		} else {
			historyItem.favicon.setImageResource(R.drawable.default_icon);
		}

	}

	/**
	 * Headers are disabled so HistoryItemView ignores presses on them; hiding the icon, time and
	 * URL leaves only the styled title.
	 */
	private void bindGroupTitle(HistoryItemView historyItem, String title) {
		historyItem.setBackgroundDrawable(historyView.getFolderDrawable());
		SpannableStringBuilder builder = new SpannableStringBuilder(title);
		// 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end would not take
		// the style.
		builder.setSpan(titleSpan, 0, title.length(), 33);
		historyItem.titleView.setText(builder);
		// 3 is Gravity.LEFT.
		historyItem.titleView.setGravity(3);
		historyItem.favicon.setVisibility(View.GONE);
		historyItem.timeView.setVisibility(View.GONE);
		historyItem.urlView.setVisibility(View.GONE);
		historyItem.setEnabled(false);
	}

	/**
	 * Uses the same position mapping as getView but returns -1 for headers. The click and
	 * context-menu listeners use -1 to skip headers, and history_delete deletes by the returned
	 * _id.
	 */
	@Override
	public final long getItemId(int cursorPos) {
		Cursor cursor = this.cursor;
		int lastOpenedCount = historyView.itemCount;
		int rowPos = cursorPos;
		if (lastOpenedCount > 0) {
			if (cursorPos == 0) {
				rowPos = -1;
			} else if (cursorPos == lastOpenedCount + 1) {
				rowPos = -1;
			} else if (cursorPos <= lastOpenedCount) {
				rowPos = cursorPos - 1;
			} else if (cursorPos > lastOpenedCount + 1) {
				rowPos = cursorPos - 2;
			} else {
				rowPos = -1;
			}
		}

		if (rowPos >= 0 && cursor.moveToPosition(rowPos)) {
			return cursor.getLong(this.idColumn);
		} else {
			return -1L;
		}
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	/**
	 * Adds one row for the last-opened header, and one more for the default header only when
	 * unflagged rows remain: 5 rows with 2 flagged gives 7, and 3 rows all flagged gives 4.
	 */
	@Override
	public final int getCount() {
		Cursor cursor = this.cursor;
		int lastOpenedCount = historyView.itemCount;
		int count;
		if (cursor != null) {
			count = cursor.getCount();
			if (lastOpenedCount > 0) {
				if (lastOpenedCount < count) {
					count += 2;
				} else {
					++count;
				}
			}
		} else {
			count = 0;
		}

		return count;
	}

	/**
	 * Delegates to the main constructor; the byte argument is ignored.
	 */
	HistoryAdapter(MxHistoryClientView historyView, byte unused) {
		this(historyView);
	}
}
