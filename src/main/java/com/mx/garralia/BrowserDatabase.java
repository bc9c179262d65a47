/*
 * Creates and registers the browser's SQLite databases: a per-account user database holding
 * bookmark, history, channel, channel item and quickdial tables, and a shared common database
 * holding a statistics table. setupDataBase stores the context, subscribes to the account-change
 * broadcast and registers both files with SqliteDbManager, which calls back onCreate with the file
 * name so the matching schema is built. When the account-change action arrives with a usable name,
 * that user file is registered and becomes the current name reported by getUserDbName. One lazily
 * created instance holds this state.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.mx.melberio.AccountManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.SqliteDbManager;
import android.util.Log;

public final class BrowserDatabase implements SqliteDbManager.DbInitCallBack, ActionReceiver {

    private Context mContext = null;
    /**
     * Lazily created singleton; getInstance creates it on the first call and returns the same
     * object afterwards.
     */
    private static BrowserDatabase mDataBase;

    /**
     * Name of the active user database; stays DEFAULT_BROWSER_DATABASE until setupDataBase reads
     * the account's name, and changes on each account-change broadcast that carries a non-empty
     * name.
     */
    private String mCurrentDbName = DEFAULT_BROWSER_DATABASE;

    public static final int COMMON_DATABASE_VERSION = 100;

    public static final String COMMON_DATABASE = "mxcommon.db";

    public static final int USER_DATABASE_VERSION = 100;
    public static final String USER_DB_PREFIX = "mxbrowser_";
    public static final String DEFAULT_BROWSER_DATABASE = "mxbrowser_default.db";

    public static BrowserDatabase getInstance() {
        if (mDataBase == null) {
            mDataBase = new BrowserDatabase();
        }
        return mDataBase;
    }

    @Override
    public void onCreate(String dbFile, SQLiteDatabase db) {
        // The file name selects the schema: a prefix match covers every per-account file,
        // including DEFAULT_BROWSER_DATABASE, while the common file needs an exact match; any
        // other name gets no tables.
        if (dbFile.startsWith(USER_DB_PREFIX)) {
            // user database: create bookmark, history, channel and quickdial tables
            initUserDB(db);
            // The importer gets the same handle only after the tables exist, and is given
            // mContext, which setupDataBase must have set.
            DataImportFromV1x dataImport = new DataImportFromV1x(mContext, db);
            dataImport.importUserData();
        } else if (dbFile.equals(COMMON_DATABASE)) {
            // common database: create statistics table
            initCommonDB(db);
        }
    }

    @Override
    public void onUpgrade(String dbFile, SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void initUserDB(SQLiteDatabase db) {
        // create bookmark table
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY, parent INTEGER, guid VARCHAR[40], title TEXT, url TEXT, position INTEGER DEFAULT 0, "
                + "level INTEGER DEFAULT 0, visits INTEGER DEFAULT 0, src INTEGER DEFAULT 0, type INTEGER DEFAulT 0, last_modify LONG, favicon BLOB DEFAULT NULL);");
        db.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxPid ON bookmark(parent)");
        db.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxGuid ON bookmark(guid)");
        db.execSQL("CREATE INDEX IF NOT EXISTS bmIdxUrl ON bookmark (url)");
        // create history table
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY,"
                + "title TEXT,url TEXT,visits INTEGER,last_visit LONG,status INTEGER DEFAULT 0, favicon BLOB DEFAULT NULL );");
        // create channel table
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY,"
                + "title TEXT,url TEXT,add_widget INTEGER DEFAULT 0,source INTEGER DEFAULT 1);");
        // create channel item table
        db.execSQL("CREATE TABLE channel_item (_id INTEGER PRIMARY KEY,channel_id INTEGER,title TEXT,url TEXT,pub_Date LONG,"
                + "description TEXT,read INTEGER DEFAULT 0);");
        // create quickdial table
        db.execSQL("CREATE TABLE quickdial (_id INTEGER PRIMARY KEY,"
                + "title TEXT,url TEXT,visits INTEGER DEFAULT 0,source INTEGER DEFAULT 1,type INTEGER DEFAULT 1,position INTEGER,icon_url TEXT,icon BLOB DEFAULT NULL);");
    }

    private void initCommonDB(SQLiteDatabase db) {
        // create statistics table
        db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY,time LONG,"
                + "login_state INTEGER,type_name TEXT,type_action TEXT,data TEXT);");
    }

    public void setupDataBase(Context context) {
        // The context is stored before any registration so it is set by the time onCreate hands it
        // to the importer.
        mContext = context;
        BroadcastManager.getInstance().register("com.mx.garralia.ACOUNT_CHANGE",
                this);

        // init user database
        mCurrentDbName = AccountManager.getInstance().getUserDbName();
        // Both files use this object as their DbInitCallBack, so their first creation routes
        // through onCreate.
        SqliteDbManager.getInstance().registerAppDataBase(mCurrentDbName, USER_DATABASE_VERSION, this);
        // init common database
        SqliteDbManager.getInstance().registerAppDataBase(COMMON_DATABASE, COMMON_DATABASE_VERSION, this);
    }

    public SQLiteDatabase getDatabase(String dbName) {
        return BrowserDatabaseHelper.getInstance().getDatabase(dbName);
    }

    public void closeDatabase() {
        SqliteDbManager.getInstance().closeAll();
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("com.mx.garralia.ACOUNT_CHANGE")) {
            String newUserDbName = intent.getStringExtra("com.mx.garralia.user_db_name");
            // A null or empty name is rejected with a warning and the current database stays in
            // use.
            if (newUserDbName != null && !newUserDbName.equals("")) {
                // The new file is registered before the current name changes; the old name is kept
                // so notifyUserDbChange receives both.
                SqliteDbManager.getInstance()
                        .registerAppDataBase(newUserDbName, USER_DATABASE_VERSION, getInstance());
                String oldUserDbName = mCurrentDbName;
                mCurrentDbName = newUserDbName;
                // do switch
                notifyUserDbChange(oldUserDbName, newUserDbName);
                android.util.Log.i("UserDb", "switch user db to " + newUserDbName);
            } else {
                android.util.Log.w("UserDb", "lost user db name ");
            }
        }
    }

    public String getUserDbName() {
        return mCurrentDbName;
    }

    public SQLiteDatabase getUserDb() {
        return BrowserDatabaseHelper.getInstance().getUserDatabase();
    }

    public void notifyUserDbChange(String oldUserDb, String newUserDb) {

    }
}
