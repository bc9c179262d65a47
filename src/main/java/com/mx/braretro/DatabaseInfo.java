/*
 * Record that DatabaseManager keeps for each registered name: the version, the listener, and an
 * open helper that stays null until openDatabase first creates it.
 */
package com.mx.braretro;

import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseInfo {
    public String name;
    public int version;
    public DatabaseListener listener;
    public SQLiteOpenHelper helper;
    final DatabaseManager manager;

    DatabaseInfo(DatabaseManager databasemanager, String name,
                 int version, DatabaseListener databaselisener) {
        this.manager = databasemanager;
        helper = null;
        this.name = name;
        this.version = version;
        listener = databaselisener;
    }
}
