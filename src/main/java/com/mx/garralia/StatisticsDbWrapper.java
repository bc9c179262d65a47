/*
 * Static helpers for the statistics table in the "mxcommon.db" database obtained from
 * BrowserDatabase: insert one event row stamped with the current time as formatted text, delete
 * every row, or query every row with STATISTICS_PROJECTION.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

public class StatisticsDbWrapper
{
    public static void insert(int login_state, String type_name, int action, String data)
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getDatabase("mxcommon.db");
        // An exception while building or inserting the row is printed and not rethrown, so the
        // caller carries on.
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(MxTableDefine.StatisticsColumns.TIME, DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
            cv.put(MxTableDefine.StatisticsColumns.LOGIN_STATE, login_state);
            cv.put(MxTableDefine.StatisticsColumns.TYPE_NAME, type_name);
            cv.put(MxTableDefine.StatisticsColumns.TYPE_ACTION, action);
            cv.put(MxTableDefine.StatisticsColumns.DATA, data);
            db.insert(MxTableDefine.STATISTICS_TABLE, null, cv);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    public static int deleteAllEntries()
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getDatabase("mxcommon.db");
        // A null where-clause removes every row in the table.
        return db.delete(MxTableDefine.STATISTICS_TABLE, null, null);
    }
    
    public static Cursor getAllEntries()
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getDatabase("mxcommon.db");
        // The caller owns the returned cursor and must close it.
        return db.query(MxTableDefine.STATISTICS_TABLE, MxTableDefine.STATISTICS_PROJECTION, null, null, null,
                null, null);
    }
}
