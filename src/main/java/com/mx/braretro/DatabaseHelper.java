/*
 * Adapts SQLiteOpenHelper to one registered database. Its create and upgrade callbacks are
 * forwarded, together with the registered name, to the DatabaseListener held in its DatabaseInfo.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
    final DatabaseManager manager;
    final DatabaseInfo info;
    final String dbName;

    DatabaseHelper(DatabaseManager databasemanager, Context context,
                   String name, int version, DatabaseInfo databaseinfo, String dbName) {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(context, name, null, version);
        manager = databasemanager;
        info = databaseinfo;
        this.dbName = dbName;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        info.listener.onCreate(dbName, db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        info.listener.onUpgrade(dbName, db, oldVersion, newVersion);
    }
}
