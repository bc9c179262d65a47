/*
 * Receives schema creation and upgrade callbacks for a named database; on upgrade it gets the old
 * and then the new version.
 */
package com.mx.braretro;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseListener {
    public abstract void onCreate(String s, SQLiteDatabase sqlitedatabase);

    public abstract void onUpgrade(String s, SQLiteDatabase sqlitedatabase, int i,
                                   int j);
}
