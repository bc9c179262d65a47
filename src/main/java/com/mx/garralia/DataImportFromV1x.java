/*
 * Copies bookmarks and RSS channels from an old per-user SQLite database into the new database
 * given to the constructor, then removes the old file. importUserData first calls canImport, which
 * picks the old file name from the current user and opens it into mSrcDb only if that file exists.
 * The two import steps then read from mSrcDb and write to mDestDb, each inside its own
 * transaction. Once canImport succeeds, the source handle is always closed, but the file is
 * deleted only when both steps return without throwing.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import android.util.Log;

import java.io.File;

public class DataImportFromV1x {

	private final static String TAG = "DataImportFromV1x";

	/**
	 * Opened by canImport only when the old file exists, and set back to null once the import
	 * ends.
	 */
	private SQLiteDatabase mSrcDb;

	/**
	 * Supplied by the caller; this class writes to it inside transactions but never closes it.
	 */
	private SQLiteDatabase mDestDb;

	private Context mContext;
	
	DataImportFromV1x(Context context, SQLiteDatabase newDb) {
		mContext = context;
		mDestDb = newDb;
	}

	void importUserData() {
		if (canImport()) {
			Log.i(TAG, "import user data from V1.x");
			// Becomes true only after both steps return, so an exception from either leaves the
			// old file on disk for a later attempt.
			boolean imported = false;
			try {
				importBookmark();
				importRssFeed();
				imported = true;
			} finally {
				// 删除之前的V1.x的数据库
				String path = mSrcDb.getPath();
				Log.i(TAG, "delete old DB file:" + path);
				mSrcDb.close();
				mSrcDb = null;
				if (imported) {
					File oldFile = new File(path);
					oldFile.delete();
				}
			}
		}
	}

	private boolean canImport() {
		// Name choice example: an empty uid gives "mxbrowser.db"; uid "42" gives "USER42.db".
		String uid = AccountManager.getCurrentUser().userId;
		String dbName = null;
		if(TextUtils.isEmpty(uid)){
			dbName = "mxbrowser.db";
		}else{
			dbName = "USER" + uid + ".db";
		}
		
		// The existence check comes first because openOrCreateDatabase would otherwise create an
		// empty file.
		boolean ret = mContext.getDatabasePath(dbName).exists();
		if (ret && mSrcDb == null) {
			mSrcDb = mContext
					.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
		return ret;
	}

	private void importBookmark() {
		final String TABLE_NAME = "bookmarks"; // 书签表不管登录用户与否，都为这个
		String[] fields = { "_id", "guid",
				"parent_id", "level",
				"title", "url",
				"type", "order_val" };
		// Bit test: type 6 (binary 110) passes, type 4 (binary 100) does not.
		String whereClause = " (type & 2) = 2";
		Cursor cursor = mSrcDb.query(TABLE_NAME, fields, whereClause, null,
				null, null, null);
		if (cursor == null) {
			return;
		}
		mDestDb.beginTransaction();
		try {
			boolean canBeContinued = cursor.moveToFirst();
			while (canBeContinued) {
				ContentValues cv = new ContentValues();
				cv.put("_id", cursor.getLong(0));
				cv.put("guid", cursor.getString(1));
				// Old row ids are kept as _id, so the copied parent values still point at the
				// copied rows.
				cv.put("parent", cursor.getLong(2));
				cv.put("level", cursor.getInt(3));
				cv.put("title", cursor.getString(4));
				cv.put("url", cursor.getString(5));
				//V1.x中6表示是文件夹
				int boolFolder = (cursor.getInt(6) == 6 ? 1 : 0);
				cv.put("type", boolFolder);
				cv.put("position", cursor.getInt(7));
				mDestDb.insert("bookmark", null, cv);
				canBeContinued = cursor.moveToNext();
			}

			// This is reached only after every row is inserted; if a call throws first,
			// endTransaction rolls back this table's rows.
			mDestDb.setTransactionSuccessful();
		} finally {
			mDestDb.endTransaction();
			cursor.close();
		}
	}

	private void importRssFeed() {
		final String RSS_TABLE_NAME = "channel";
		String[] fields = { "title",
				"url", "add_widget" };
		Cursor cursor = mSrcDb.query(RSS_TABLE_NAME, fields, null, null, null,
				null, null);
		if (cursor == null) {
			return;
		}
		mDestDb.beginTransaction();
		try {
			boolean canBeContinued = cursor.moveToFirst();
			while (canBeContinued) {
				ContentValues cv = new ContentValues();
				cv.put("title", cursor.getString(0));
				cv.put("url", cursor.getString(1));
				cv.put("add_widget", cursor.getInt(2));
				mDestDb.insert("channel", null, cv);
				canBeContinued = cursor.moveToNext();
			}
			mDestDb.setTransactionSuccessful();
		} finally {
			mDestDb.endTransaction();
			cursor.close();
		}
	}
}
