/*
 * Stores download tasks in one SQLite table, downloads, served at DownloadStatus.CONTENT_URI or at
 * an item URI ending in a row id. Each successful insert, and each update or delete that touches a
 * row, notifies observers of the whole collection and calls DownloadUtils.runPending. That call
 * later re-syncs the running transfers against the table. Query cursors watch the same collection
 * URI, so any change refreshes them.
 */
package com.mx.garralia.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The downloads provider (DownloadStatus.CONTENT_URI): one row a transfer, with the columns of
 * DownloadProjection.DOWNLOADS_PROJECTION. Every change lets DownloadUtils start or stop the transfers.
 */
public class DownloadProvider extends ContentProvider {
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;

	static {
		// Code 1 is the whole table and code 2 a single row; where() and getType depend on these
		// numbers.
		matcher.addURI(DownloadStatus.AUTHORITY, "download", 1);
		matcher.addURI(DownloadStatus.AUTHORITY, "download/#", 2);
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The defaults make a row inserted without status or control a pending (190), unpaused
			// task with zero bytes.
			db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT,"
					+ " hint TEXT, status INTEGER NOT NULL DEFAULT 190, total_bytes INTEGER NOT NULL DEFAULT 0,"
					+ " current_bytes INTEGER NOT NULL DEFAULT 0, _data TEXT, description TEXT, destination TEXT,"
					+ " mimetype TEXT, lastmod INTEGER, visibility INTEGER, control INTEGER NOT NULL DEFAULT 0,"
					+ " supportrange INTEGER NOT NULL DEFAULT 0, last_second_total_bytes INTEGER NOT NULL DEFAULT 0,"
					+ " operation INTEGER NOT NULL DEFAULT 0, server_path TEXT, type TEXT, args TEXT,"
					+ " notificationpackage TEXT, notificationclass TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String where(Uri uri, String selection) {
		// For an item URI the id is prepended: '.../download/5' with selection 'status=190'
		// becomes '_id=5 AND (status=190)'. The parentheses keep an OR in the caller's selection
		// from escaping the id test. Any URI matching neither code throws.
		if (matcher.match(uri) == 2) {
			String byId = "_id=" + ContentUris.parseId(uri);
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		}
		if (matcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return selection;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(DownloadStatus.CONTENT_URI, null);
		DownloadUtils.runPending(getContext());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query("downloads", projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), DownloadStatus.CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Anything that is not a single-row URI, including an unknown one, reports the directory
		// type.
		return matcher.match(uri) == 2 ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		// where() is called above only to reject unknown URIs; its result is not needed.
		long id = helper.getWritableDatabase().insert("downloads", null, values);
		if (id < 0) {
			// A failed insert returns null and notifies nobody.
			return null;
		}
		changed();
		return ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("downloads", values, where(uri, selection), selectionArgs);
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("downloads", where(uri, selection), selectionArgs);
		if (count > 0) {
			changed();
		}
		return count;
	}
}
