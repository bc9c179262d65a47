/*
 * Creates and upgrades the app's SQLite schemas and tracks which per-account database is current.
 * init stores the context, subscribes to the account-change broadcast and registers the user
 * database at version 105 and mxcommon.db at version 106 with DatabaseManager, which calls back
 * onCreate or onUpgrade with the database name. When an account change arrives, onReceiveAction
 * registers the new database, switches dbName and broadcasts a change notice, after which
 * getUserDatabase opens the new file. Every open call passes the stored context, so init must run
 * first.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.mx.melberio.AccountManager;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.DatabaseListener;
import com.mx.braretro.DatabaseManager;

public final class BrowserDatabaseHelper implements DatabaseListener, ActionReceiver {
	/**
	 * Single shared helper, created on the first getInstance call; the same object serves as
	 * database listener and action receiver.
	 */
	private static BrowserDatabaseHelper instance = null;
	/**
	 * Name of the current user database: the default file until init asks AccountManager, then
	 * replaced on each account change that carries a non-empty name.
	 */
	private String dbName = "mxbrowser_default.db";
	/**
	 * Set only by init and null until then; it is passed to every open call and to the data import
	 * in onCreate.
	 */
	private Context context = null;

	public static BrowserDatabaseHelper getInstance() {
		if (instance == null) {
			instance = new BrowserDatabaseHelper();
		}

		return instance;
	}

	/**
	 * Builds the full schema for a database opened for the first time, chosen by name. Names
	 * starting with mxbrowser_ get the bookmark, history, message, quick dial, feedback and RSS
	 * tables, the old quick dial table and an import of older data; mxcommon.db gets the
	 * statistics and skin tables; any other name gets nothing.
	 */
	@Override
	public final void onCreate(String dbName, SQLiteDatabase db) {
		String sql = null;

		if (dbName.startsWith("mxbrowser_")) {
			// 书签表
			sql = "CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY, parent INTEGER, guid VARCHAR[40], title TEXT, url TEXT"
					+ ", position INTEGER DEFAULT 0, level INTEGER DEFAULT 0, visits INTEGER DEFAULT 0, src INTEGER DEFAULT 0, type INTEGER DEFAulT 0"
					+ ", last_modify LONG, favicon BLOB DEFAULT NULL, most_favorite INTEGER DEFAULT 0, fast_group INTEGER DEFAULT 0);";
			// IF NOT EXISTS lets these statements run against a file that already holds some of
			// the tables without failing.
			db.execSQL(sql);
			sql = "CREATE INDEX  IF NOT EXISTS bmIdxPid ON bookmark(parent)";
			db.execSQL(sql);
			sql = "CREATE INDEX  IF NOT EXISTS bmIdxGuid ON bookmark(guid)";
			db.execSQL(sql);
			sql = "CREATE INDEX IF NOT EXISTS bmIdxUrl ON bookmark (url)";
			db.execSQL(sql);

			// 历史记录表
			sql = "CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,visits INTEGER,last_visit LONG,status INTEGER DEFAULT 0, favicon BLOB DEFAULT NULL );";
			db.execSQL(sql);

			// 未读消息表
			sql = "CREATE TABLE IF NOT EXISTS off_msg (_id INTEGER PRIMARY KEY,server_path TEXT,from_dev_id TEXT,status INTEGER DEFAULT 0);";
			db.execSQL(sql);

			sql = "CREATE INDEX IF NOT EXISTS offmsgPath ON off_msg(server_path)";
			db.execSQL(sql);

			// 快速拨号列表
			sql = "CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY,quickdial_id TEXT DEFAULT -1,title TEXT,url TEXT,source INTEGER DEFAULT 1,position INTEGER,deletable INTEGER DEFAULT 1,deleted INTEGER DEFAULT 0,screen TEXT,language TEXT,flag INTEGER DEFAULT 0,user_modified INTEGER DEFAULT 0,icon_url TEXT,icon BLOB DEFAULT NULL);";
			db.execSQL(sql);

			// 用户反馈信息表
			sql = "CREATE TABLE IF NOT EXISTS feedback (_id INTEGER PRIMARY KEY,msg_id TEXT,reply_Date TEXT,feedback_content TEXT,reply_content TEXT);";
			db.execSQL(sql);

			// RSS channels and the old quick dial table, read through BrowserDatabase
			db.execSQL("CREATE TABLE IF NOT EXISTS channel (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,add_widget INTEGER DEFAULT 0,source INTEGER DEFAULT 1);");
			db.execSQL("CREATE TABLE IF NOT EXISTS channel_item (_id INTEGER PRIMARY KEY,channel_id INTEGER,title TEXT,url TEXT,pub_Date LONG,description TEXT,read INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS quickdial (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,visits INTEGER DEFAULT 0,source INTEGER DEFAULT 1,type INTEGER DEFAULT 1,position INTEGER,icon_url TEXT,icon BLOB DEFAULT NULL);");

			// 从旧数据库迁移书签和RSS频道
			new DataImportFromV1x(context, db).importUserData();
		} else if (dbName.equals("mxcommon.db")) {

			sql = " create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );";
			db.execSQL(sql);

			sql = " create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );";
			db.execSQL(sql);

			sql = " create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS statistics (_id INTEGER PRIMARY KEY,time LONG,login_state INTEGER,type_name TEXT,type_action TEXT,data TEXT);";
			db.execSQL(sql);

			// position statistics
			sql = "create table if NOT EXISTS statisticsposition1 (_id INTEGER PRIMARY KEY, biz_type TEXT , mx_position TEXT , display_content TEXT , url_content TEXT , start_timestamp LONG , end_timestamp LONG , _count INTEGER );";
			db.execSQL(sql);

			// The skin table lives in the fixed-name common database, not in a per-user file, so
			// it does not change when the account switches.
			createSkinTables(db);
		}
	}

	/**
	 * Creates the skin table and inserts its single default row; called from onCreate for
	 * mxcommon.db and from the below-104 upgrade step. The thumbnail argument is the raw resource
	 * id as a decimal string.
	 */
	private static void createSkinTables(SQLiteDatabase db) {
		String sql = "CREATE TABLE diyskin (_id INTEGER PRIMARY KEY,name TEXT,path TEXT,thumbnailPath TEXT,source INTEGER,isSelected INTEGER DEFAULT 0,downloadState INTEGER DEFAULT 0,url TEXT,thumbnailUrl TEXT,"
				+ "_count INTEGER);";
		db.execSQL(sql);
		// default skin
		com.mx.garralia.skin.skincenter.SkinDao.insertSkin(db, "defalut_skin_pic", null,
				String.valueOf(R.raw.diy_skin_thumbnail), null, null,
				1, true,
				0);
	}

	/**
	 * Runs, in ascending order, each step whose threshold is above oldVersion, so the steps add
	 * up: upgrading mxcommon.db from 102 runs the 103, 104 and 106 steps, while one from 105 runs
	 * only the 106 step. No step reads newVersion.
	 */
	@Override
	public final void onUpgrade(String dbName, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		String sql = "";
		if (dbName.equals("mxcommon.db")) {
			if (oldVersion < 101) {
				sql = "CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );";
				db.execSQL(sql);

				sql = " create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );";
				db.execSQL(sql);

			}
			if (oldVersion < 102) {
				sql = " create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );";
				db.execSQL(sql);
			}
			if (oldVersion < 103) {
				sql = " create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );";
				db.execSQL(sql);
			}
			if (oldVersion < 104) {
				createSkinTables(db);
			}

			// from 106 new position stat
			if (oldVersion < 106) {
				sql = "create table if NOT EXISTS statisticsposition1 (_id INTEGER PRIMARY KEY, biz_type TEXT , mx_position TEXT , display_content TEXT , url_content TEXT , start_timestamp LONG , end_timestamp LONG , _count INTEGER );";
				db.execSQL(sql);
			}

		} else if (dbName.startsWith("mxbrowser_")) {
			// Below 101 the quick dial positions are renumbered before any later step touches
			// quick dial data.
			if (oldVersion < 101) {
				// clear up quickdial
				QuickDialDao.renumberPositions(db);
			}

			if (oldVersion < 102) {
				// 快速拨号列表
				sql = "CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY,quickdial_id TEXT DEFAULT -1,title TEXT,url TEXT,source INTEGER DEFAULT 1,position INTEGER,deletable INTEGER DEFAULT 1,deleted INTEGER DEFAULT 0,screen TEXT,language TEXT,flag INTEGER DEFAULT 0,user_modified INTEGER DEFAULT 0,icon_url TEXT,icon BLOB DEFAULT NULL);";
				db.execSQL(sql);
				// After mxquickdial is created, a reload task for it is queued through
				// QuickDialDao.
				QuickDialDao.postReloadTask(db);
			}

			if (oldVersion < 103) {
				// Exceptions are printed and ignored so the later steps still run. Both ALTERs
				// share one try, so a failure on the first skips the second.
				try {
					sql = "ALTER TABLE bookmark ADD COLUMN most_favorite Integer DEFAULT 0";
					db.execSQL(sql);
					sql = "ALTER TABLE bookmark ADD COLUMN fast_group Integer DEFAULT 0";
					db.execSQL(sql);
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
			}

			if (oldVersion < 104) {
				// 未读消息表
				sql = "CREATE TABLE IF NOT EXISTS off_msg (_id INTEGER PRIMARY KEY,server_path TEXT,from_dev_id TEXT,status INTEGER DEFAULT 0);";
				db.execSQL(sql);
			}

			// Only databases that reached 102 to 104 need these columns, because below 102 the
			// earlier step creates mxquickdial with all of them. Example: from 101 the table is
			// created whole and this block is skipped; from 103 the seven columns are added here.
			if (oldVersion < 105 && oldVersion >= 102) {
				try {
					sql = "ALTER TABLE mxquickdial ADD COLUMN quickdial_id Integer DEFAULT -1";
					db.execSQL(sql);
					sql = "ALTER TABLE mxquickdial ADD COLUMN deletable INTEGER DEFAULT 1";
					db.execSQL(sql);
					sql = "ALTER TABLE mxquickdial ADD COLUMN deleted INTEGER DEFAULT 0";
					db.execSQL(sql);
					sql = "ALTER TABLE mxquickdial ADD COLUMN screen TEXT DEFAULT NULL";
					db.execSQL(sql);
					sql = "ALTER TABLE mxquickdial ADD COLUMN language TEXT DEFAULT NULL";
					db.execSQL(sql);
					sql = "ALTER TABLE mxquickdial ADD COLUMN flag INTEGER DEFAULT 0";
					db.execSQL(sql);
					sql = "ALTER TABLE mxquickdial ADD COLUMN user_modified INTEGER DEFAULT 0";
					db.execSQL(sql);
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
			}

			// 一个通用的基于版本号增加表,字段的方法见上
		}
		final String message = "onUpgrade dbName: " + dbName + " oldVersion: "
				+ oldVersion + " newVersion: " + newVersion;
	}

	/**
	 * Stores the context first, because the open calls and the import in onCreate use it. It then
	 * subscribes this helper to account changes and registers both databases, taking the user file
	 * name from AccountManager.
	 */
	public final void init(Context context) {
		this.context = context;
		BroadcastManager.getInstance().register(
				AccountManager.getInstance().getAccountChangeAction(), this);
		dbName = AccountManager.getInstance().getUserDbName();
		final String message = "dbName: " + dbName;
		DatabaseManager.getInstance().registerDatabase(dbName, 105, this);
		DatabaseManager.getInstance().registerDatabase("mxcommon.db", 106, this);
	}

	/**
	 * Opens any database by name through DatabaseManager with the stored context.
	 */
	public final SQLiteDatabase getDatabase(String dbName) {
		return DatabaseManager.getInstance().openDatabase(context, dbName);
	}

	/**
	 * On an account change, a non-empty database name from the intent extra is registered at
	 * version 105, made current and announced with the user database changed broadcast. Other
	 * actions, or a missing or empty name, leave the current database as it is.
	 */
	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(AccountManager.getInstance().getAccountChangeAction())) {
			String newDbName = intent.getStringExtra(AccountManager.getInstance()
					.getUserDbNameAction());
			if (newDbName != null && !newDbName.equals("")) {
				DatabaseManager.getInstance().registerDatabase(newDbName, 105, BrowserDatabaseHelper.getInstance());
				String oldDbName = dbName;
				dbName = newDbName;
				Intent abc = new Intent("com.mx.garralia.user.database.changed");
				BroadcastManager.getInstance().broadcast(abc);
				final String message = "switch user db to " + newDbName;
			}
		}
	}

	/**
	 * Follows dbName, so calls made after an account switch open the new user's file.
	 */
	public final SQLiteDatabase getUserDatabase() {
		return DatabaseManager.getInstance().openDatabase(context, dbName);
	}

	/**
	 * Always opens the default file, whatever account is current.
	 */
	public final SQLiteDatabase getDefaultDatabase() {
		return DatabaseManager.getInstance().openDatabase(context, "mxbrowser_default.db");
	}
}
