/*
 * Keeps a name-keyed registry of SQLite databases, each registered with a version and a callback
 * before use. getDataBase lazily builds one SQLiteOpenHelper per entry, whose onCreate and
 * onUpgrade forward to the callback together with the database name. closeDataBase closes the
 * helper and drops the registration, so a later getDataBase on that name throws until it is
 * registered again.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SqliteDbManager {

  public static SqliteDbManager getInstance() {
    if (mDbManager == null)
      mDbManager = new SqliteDbManager();
    return mDbManager;
  }

  /**
   * A name that is already registered is left as it is, so the first version and callback win
   * until closeDataBase removes the entry.
   */
  public void registerAppDataBase(String dbName, int ver,
      DbInitCallBack callBack) {
    if (mAllDatabases.get(dbName) == null) {
      DbInfo db = new DbInfo(dbName, ver, callBack);
      mAllDatabases.put(dbName, db);
    }
  }

  public SQLiteDatabase getDataBase(Context ctx, final String dbName) {
    final DbInfo info = mAllDatabases.get(dbName);
    if (info == null)
      throw new IllegalStateException("dbName:[" + dbName
          + "] not registered or has already closed");
    // The helper is built once per registration; ctx is used only then, and later calls reuse it
    // whatever context they pass.
    if (info.mOpenHelper == null) {
      SQLiteOpenHelper openhelper = new SQLiteOpenHelper(ctx, dbName, null,
          info.mVer) {

        @Override
        public void onCreate(SQLiteDatabase db) {
          info.mCallBack.onCreate(dbName, db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
          info.mCallBack.onUpgrade(dbName, db, oldVer, newVer);
        }
      };
      info.mOpenHelper = openhelper;
    }

    // Opening runs onCreate for a new file and onUpgrade when the stored version is lower than
    // mVer.
    return info.mOpenHelper.getWritableDatabase();
  }

  /**
   * Unregisters even if no helper was ever built; closing the same name a second time throws
   * IllegalStateException.
   */
  public void closeDataBase(String dbName) {
    DbInfo info = mAllDatabases.get(dbName);
    if (info == null)
      throw new IllegalStateException("dbName: [" + dbName
          + "] not open or has closed");
    if (info.mOpenHelper != null)
      info.mOpenHelper.close();
    mAllDatabases.remove(dbName);
  }

  public void closeAll() {
    // iterate over a copy, closeDataBase removes entries from the map
    Iterator<String> itr = new ArrayList<String>(mAllDatabases.keySet()).iterator();
    while (itr.hasNext()) {
      String dbname = itr.next();
      closeDataBase(dbname);
    }
  }

  private class DbInfo {
    DbInfo(String dbName, int ver, DbInitCallBack callBack) {
      mDbName = dbName;
      mVer = ver;
      mCallBack = callBack;
    }

    public SQLiteOpenHelper mOpenHelper;
    public String mDbName;
    public int mVer;
    public DbInitCallBack mCallBack;
  }

  HashMap<String, DbInfo> mAllDatabases = new HashMap<String, DbInfo>();
  private static SqliteDbManager mDbManager = null;

  public interface DbInitCallBack {
    void onCreate(String dbname, SQLiteDatabase db);

    void onUpgrade(String dbname, SQLiteDatabase db, int oldVer, int newVer);
  }
}
