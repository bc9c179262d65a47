/*
 * Binds rows of a bookmark cursor to list item views, inflating each row from a layout and filling
 * title, URL and icon from the current cursor row. Each bound view carries a BookmarkItem as its
 * tag with the row's id, parent, title, URL and folder flag. Filtering goes through
 * runQueryOnBackgroundThread, which picks between the ordered children of the current folder and a
 * text search.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class BookmarkCursorAdapter extends CursorAdapter {
    final BookmarkClientView clientView;

    BookmarkCursorAdapter(BookmarkClientView clientView, Context context, Cursor cursor) {
        super(context, cursor);
        this.clientView = clientView;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.bm_list_item, null);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // A fresh item on every bind, so a recycled view's tag always matches the row it now
        // shows.
        BookmarkItem item = new BookmarkItem();
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.parent = cursor.getLong(cursor.getColumnIndexOrThrow("parent"));
        item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        item.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        // A type value of 1 marks a folder; any other value is treated as a bookmark.
        item.isFolder = cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 1;
        view.setTag(item);
        ((TextView) view.findViewById(R.id.bm_item_title)).setText(item.title);
        TextView urlView = (TextView) view.findViewById(R.id.bm_item_url);
        urlView.setText(item.url);
        // Folders have no URL line, and GONE also frees its space in the row.
        urlView.setVisibility(item.isFolder ? View.GONE : View.VISIBLE);
        ImageView icon = (ImageView) view.findViewById(R.id.bm_item_icon);
        if (item.isFolder) {
            icon.setImageResource(R.drawable.list_fav_folder);
            // Folders return early, so the favicon column is never read for them.
            return;
        }
        byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("favicon"));
        // A null blob and bytes that BitmapFactory cannot decode both leave favicon null and fall
        // through to the default icon.
        Bitmap favicon = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (favicon != null) {
            icon.setImageBitmap(favicon);
        } else {
            icon.setImageResource(R.drawable.default_icon);
        }
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Empty or null filter text lists the current folder in the view's chosen sort order; any
        // other text goes to searchBookmarks.
        if (TextUtils.isEmpty(constraint)) {
            return BookmarkDb.queryChildrenOrdered(BookmarkClientView.currentFolderId, this.clientView.sortOrder);
        }
        return BookmarkDb.searchBookmarks(constraint);
    }
}
