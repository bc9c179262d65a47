/*
 * Keeps a process-wide map from each database name to its registered version and listener, and
 * opens databases lazily through one DatabaseHelper per name. A name must be registered before
 * openDatabase is called. closeAll both closes the helpers and forgets every registration, so
 * names must be registered again before they can be reopened.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

/**
 * database manager, use DatabaseListener to track database changed.
 */
public final class DatabaseManager {
    private static DatabaseManager instance = null;
    /**
     * Keys are database names and values are DatabaseInfo records.
     */
    HashMap databases = new HashMap();


    /**
     * get the global database manager instance
     */
    public static DatabaseManager getInstance() {
        if (DatabaseManager.instance == null) {
            DatabaseManager.instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * register database to listen db action
     */
    public final void registerDatabase(String dbName, int version,
                                       DatabaseListener listener) {
        DatabaseInfo db = (DatabaseInfo) databases.get(dbName);
        // Registering a name that is already known does nothing, so the first version and listener
        // are kept.
        if (db == null) {
            DatabaseInfo databaseinfo = new DatabaseInfo(this, dbName, version, listener);
            databases.put(dbName, databaseinfo);
        }
    }

    /**
     * check database exist in the manager list
     */
    public final boolean isRegistered(String dbName) {
        return databases.containsKey(dbName);
    }

    /**
     * open database in the manager list
     */
    public final SQLiteDatabase openDatabase(Context ctx, String dbName) {
        DatabaseInfo db = (DatabaseInfo) databases.get(dbName);
        if (db == null) {
            throw new IllegalStateException("dbName:[" + dbName
                    + "] not registered or has already closed");
        }
        // The helper is created once and then reused, so later calls get the same helper's
        // writable database.
        if (db.helper == null) {
            db.helper = new DatabaseHelper(this, ctx, dbName, db.version, db, dbName);
        }
        // On first open this can call the listener's onCreate, or its onUpgrade when the stored
        // version is lower than the registered one.
        SQLiteDatabase database = db.helper.getWritableDatabase();
        return database;
    }

    /**
     * close all database in the managed list
     */
    public final void closeAll() {
        for (Iterator iterator = databases.keySet().iterator(); iterator
                .hasNext(); ) {
            String s = (String) iterator.next();
            DatabaseInfo db = (DatabaseInfo) databases.get(s);
            if (db == null) {
                throw new IllegalStateException("dbName: [" + s
                        + "] not open or has closed");
            }
            if (db.helper != null) {
                db.helper.close();
            }
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            iterator.remove();
        }

    }

}
