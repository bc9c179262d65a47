/*
 * Static helpers over the off_msg table in the user database. They record a server path with the
 * sending device id, check whether a path is stored, count rows, and mark a path read by setting
 * status to 1. Each call fetches the database from BrowserDatabaseHelper, and no state is held
 * between calls.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class OffMsgDao
{
    private static final String TAG = OffMsgDao.class.getSimpleName();

    public static boolean hasOffMsg(String serverPath)
    {
        boolean flag = false;
        SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
        // A null serverPath becomes the string "null" through String.valueOf and is matched
        // literally.
        Cursor cursor = database.query("off_msg", DownloadProjection.OFF_MSG_PROJECTION, "server_path=?", new String[] {
            String.valueOf(serverPath)
        }, null, null, null);
        if (cursor.getCount() > 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        cursor.close();
        return flag;
    }

    public static Cursor queryAll()
    {
        SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
        // The caller owns the returned cursor and must close it; count does so.
        return database.query("off_msg", null, null, null, null, null, null);
    }

    public static final int count()
    {
        Cursor cursor = queryAll();
        int count = 0;
        if (cursor != null)
        {
            count = cursor.getCount();
            cursor.close();
            return count;
        }else{
            return count;
        }
    }

    public static void insert(String serverPath, String fromUdid)
    {
        // Empty or null paths are ignored. status is not set here, so its value is left to the
        // table definition.
        if (!TextUtils.isEmpty(serverPath)){
            SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
            ContentValues values = new ContentValues();
            values.put("server_path", serverPath);
            values.put("from_dev_id", fromUdid);
            database.insert("off_msg", null, values);
        }
    }

    public static void markRead(String serverPath)
    {
        if (!TextUtils.isEmpty(serverPath)){
            SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(1));
            // Updates every row with this path, including duplicates.
            database.update("off_msg", values, "server_path=?", new String[] {
                serverPath
            });
        }
    }
}
