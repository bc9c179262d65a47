package com.mx.garralia.bookmark;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.BrowserDatabaseHelper;

/**
 * content://com.mx.garralia.tablet.browserprovider/bookmark: the bookmark table of the current
 * user's database, as FavoritesSync reads, clears and refills it.
 */
public class BookmarkProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return BrowserDatabaseHelper.getInstance().getUserDatabase().query("bookmark", projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return BrowserDatabaseHelper.getInstance().getUserDatabase().delete("bookmark", selection, selectionArgs);
	}

	/** the sync fills its batches of 100 only partly: the empty places are skipped */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null) {
			return null;
		}
		long id = BrowserDatabaseHelper.getInstance().getUserDatabase().insert("bookmark", null, values);
		return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
