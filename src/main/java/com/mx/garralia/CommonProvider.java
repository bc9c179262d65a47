/*
 * Exposes two SQLite tables, "reader" and "reader_item", from the mxcommon.db database held by
 * BrowserDatabaseHelper, through URIs under the com.mx.garralia.commonprovider authority. Each
 * method maps the URI to a match code: 1 and 2 are the reader collection and a reader row by id,
 * and 17 and 18 are the same for reader_item. The match code picks the table, and for the id forms
 * it adds an _id filter. delete, insert and bulkInsert set the "sync" preference to true. All four
 * write methods notify content observers of the URI, and query registers its cursor for those
 * notifications. query can re-initialise several app singletons when the database is not yet
 * available.
 */
package com.mx.garralia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mx.melberio.AccountInfo;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.BroadcastManager;
import com.mx.calnovan.Logger;

import java.util.HashMap;

public class CommonProvider extends ContentProvider {
	
	/**
	 * Codes 1/17 match collection paths and codes 2/18 match the "/#" forms, whose numeric id is
	 * read later as path segment 1.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Both tables share this one identity map: the second block re-puts _id, title, section_id and
	 * icon_url. As a result, a column name from either table passes the projection check on both
	 * tables.
	 */
	private static HashMap<String, String> projectionMap;
	
	static {
		uriMatcher.addURI("com.mx.garralia.commonprovider", "reader", 1);
		uriMatcher.addURI("com.mx.garralia.commonprovider", "reader" + "/#", 2);
		uriMatcher.addURI("com.mx.garralia.commonprovider", "reader_item", 17);
		uriMatcher.addURI("com.mx.garralia.commonprovider", "reader_item" + "/#", 18);
		
		projectionMap = new HashMap<String, String>();
		
		projectionMap.put(BaseColumns._ID, BaseColumns._ID);
		projectionMap.put("title", "title");
		projectionMap.put("section_id", "section_id");
		projectionMap.put("description", "description");
		projectionMap.put("icon", "icon");
		projectionMap.put("show_img", "show_img");
		projectionMap.put("show_title", "show_title");
		projectionMap.put("icon_url", "icon_url");
		projectionMap.put("parent_id", "parent_id");
		projectionMap.put("language", "language");
		projectionMap.put("position", "position");
		projectionMap.put("status", "status");
		projectionMap.put("sort_id", "sort_id");
		projectionMap.put("unread_count", "unread_count");
		
		projectionMap.put(BaseColumns._ID, BaseColumns._ID);
		projectionMap.put("title", "title");
		projectionMap.put("item_id", "item_id");
		projectionMap.put("from_uri", "from_uri");
		projectionMap.put("icon_url", "icon_url");
		projectionMap.put("icon_path", "icon_path");
		projectionMap.put("info", "info");
		projectionMap.put("brief", "brief");
		projectionMap.put("creator", "creator");
		projectionMap.put("item_updated", "item_updated");
		projectionMap.put("section_id", "section_id");
		projectionMap.put("has_read", "has_read");
		projectionMap.put("top_news", "top_news");
		projectionMap.put("info_type", "info_type");
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here; each call fetches the database from BrowserDatabaseHelper when
		// it runs.
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
        
        // where starts empty, so the " AND " branch never runs; a selection "title=?" becomes
        // "(title=?)". A null or empty selection leaves where empty, which SQLiteDatabase.delete
        // treats as no filter, so every row of the table is removed.
        StringBuilder where = new StringBuilder(256);
        if ((selection != null) && (selection.length() > 0)) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append('(');
            where.append(selection);
            where.append(')');
        }

        int count = 0;
        // There is no default case: an unmatched URI deletes nothing and returns 0, but it still
        // sets the sync flag and sends a notification.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("reader", where.toString(), selectionArgs);
                break;
                
            case 2:
                String noteId = uri.getPathSegments().get(1);
                // Example: .../reader/5 with selection "status=?" gives the where clause "_id=5
                // AND (status=?)".
                count = db.delete("reader", BaseColumns._ID + "=" + noteId
                    + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : ""), selectionArgs);
                break;

            case 17:
                count = db.delete("reader_item", where.toString(), selectionArgs);
                break;
            case 18:
            	String id = uri.getPathSegments().get(1);
                count = db.delete("reader_item", BaseColumns._ID + "=" + id
                    + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : ""), selectionArgs);
                break;
        }

        BrowserPreferences.getInstance().putBoolean("sync", true);
        this.getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
	}

	@Override
	public String getType(Uri uri) {
		 String type = null;
	        // Collection codes map to the dir MIME type and id codes to the item type; any other
	        // URI throws.
	        switch (uriMatcher.match(uri)) {
	            case 1: {
	                type = "vnd.android.cursor.dir/mxcommon";
	                break;
	            }

	            case 2: {
	                type = "vnd.android.cursor.item/mxcommon";
	                break;
	            }
	            
	            case 17: {
	                type = "vnd.android.cursor.dir/mxcommon";
	                break;
	            }

	            case 18: {
	            	type = "vnd.android.cursor.item/mxcommon";
	                break;
	            }
	            
	            default: {
	            	throw new IllegalArgumentException("unsupported uri:" + uri);
	            }
	        }
	        
	        return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		 String table = "";
	        // A reader row is inserted through the id form (code 2) and a reader_item row through
	        // the collection form (code 17); codes 1 and 18 throw like unknown URIs.
	        switch (uriMatcher.match(uri)) {
	            case 2: {
	            	table = "reader";
	                break;
	            }
	        
	            case 17: {
	            	table = "reader_item";
	                break;
	            }
	            default: {
	            	throw new IllegalArgumentException("Unknown URI " + uri);
	            }
	        }
	        
	        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
	        
	        // The flag is set before the insert, so it stays set even when the insert fails and
	        // SQLException is thrown below.
	        BrowserPreferences.getInstance().putBoolean("sync", true);
	        // "url" is the null-column hack for an empty ContentValues; db.insert returns -1 on
	        // failure. Example: a row id of 12 on .../reader_item produces .../reader_item/12,
	        // which is both notified and returned.
	        long rowId = db.insert(table, "url", values);
	        if (rowId > 0) {
            	Uri newUri = ContentUris.withAppendedId(uri, rowId);

                this.getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
	        
	        throw new SQLException("Failed to insert row into " + uri);
	}
	
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = "";
		 // Table selection matches insert: code 2 means reader, code 17 means reader_item, and
		 // anything else throws.
		 switch (uriMatcher.match(uri)) {
	            case 2: {
	            	table = "reader";
	                break;
	            }
	            
	            case 17: {
	            	table = "reader_item";
	            	break;
	            }
	            default: {
	            	throw new IllegalArgumentException("Unknown URI " + uri);
	            }
		 }
		 
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
		int num = 0;
		// All inserts share one transaction. num counts every ContentValues processed, including
		// any whose insert returned -1.
		db.beginTransaction();
		for (ContentValues cv : values) {
			db.insert(table, "url", cv);
			num++;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
        
        BrowserPreferences.getInstance().putBoolean("sync", true);
        
        this.getContext().getContentResolver().notifyChange(uri, null);
        return num;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String processMessage = "provider query；\n query运行的进程名称：" + this.getContext().getApplicationInfo().packageName;
		Logger.debug();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        String orderBy = "";
        // The first switch picks the table and defaults the order to "_id asc" when sortOrder is
        // null or empty.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                qb.setTables("reader");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id asc";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 17:
            case 18:
                qb.setTables("reader_item");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id asc";
                } else {
                    orderBy = sortOrder;
                }
                break;
                
            default:
            	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // The second switch applies the shared projection map. For id URIs, appendWhere adds
        // "_id=<segment>", which the builder combines with the caller's selection.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 17:
                qb.setProjectionMap(projectionMap);
                break;
                
            case 2:
                qb.setProjectionMap(projectionMap);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case 18:
                qb.setProjectionMap(projectionMap);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
            	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        SQLiteDatabase db;
        // If the helper throws IllegalStateException, AppConfig, BroadcastManager, AccountInfo and
        // BrowserDatabaseHelper are initialised in this order and getDatabase is retried once; a
        // second failure propagates to the caller.
        try {
            db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
        } catch (IllegalStateException e) {
            AppConfig.getInstance().init(getContext().getApplicationContext());
            BroadcastManager.getInstance().setContext(getContext().getApplicationContext());
            AccountInfo.getInstance().init(getContext().getApplicationContext(), "mxbrowser_default.db", "mxbrowser_");
            // 恢复数据库
            BrowserDatabaseHelper.getInstance().init(getContext());
            db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
        }
        String pathMessage = "PATH:" + db.getPath() + "; version:" + db.getVersion();
        Logger.debug();
        Logger.debug();
        Logger.debug();
        Logger.debug();
        String tableMessage = "tableName:" + qb.getTables();
        Logger.debug();
        
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // The notification URI ties the cursor to notifyChange calls on the same URI from the
        // write methods.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        String cursorNullMessage = "cursor==null : " + (c==null) + "; ";
        Logger.debug();
        if (c != null) {
            String countMessage = "cursor.getCount : " + c.getCount() + "; ";
            Logger.debug();
        }
        
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
        int count;
        // Unlike the other write methods, update leaves the sync preference untouched, and an
        // unmatched URI throws before any change or notification.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("reader", values, selection, selectionArgs);
                break;

            case 2:
                String noteId = uri.getPathSegments().get(1);
                count = db.update("reader", values, BaseColumns._ID + "=" + noteId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
                
            case 17:
                count = db.update("reader_item", values, selection, selectionArgs);
                break;
                
            case 18:
                String id = uri.getPathSegments().get(1);
                count = db.update("reader_item", values, BaseColumns._ID + "=" + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        this.getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
	}
}
