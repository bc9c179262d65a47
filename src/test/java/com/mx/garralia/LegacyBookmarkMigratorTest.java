package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.braretro.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LegacyBookmarkMigratorTest {

	@Test
	public void firstStartImportsTheBookmarksAndRssChannelsOfTheOldDatabaseAndDeletesIt() {
		// Closes what DatabaseManager holds open, so no handle from an earlier test in this
		// process sits on the databases.
		DatabaseManager.getInstance().closeAll();
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = app.openOrCreateDatabase("mxbrowser.db", 0, null);
		old.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, guid TEXT, parent_id INTEGER, level INTEGER,"
				+ " title TEXT, url TEXT, type INTEGER, order_val INTEGER)");
		// Old type 6 becomes new type 1 and old type 2 becomes new type 0; the type 1 row with id
		// 7 must not be imported.
		old.execSQL("INSERT INTO bookmarks VALUES (5, 'g5', 0, 1, 'Old folder', NULL, 6, 1)");
		// This page's parent_id 5 must come through as parent 5, so ids are kept rather than
		// renumbered.
		old.execSQL("INSERT INTO bookmarks VALUES (6, 'g6', 5, 2, 'Old page', 'http://old.example/', 2, 1)");
		old.execSQL("INSERT INTO bookmarks VALUES (7, 'g7', 0, 1, 'Not a bookmark', 'http://skip.example/', 1, 2)");
		old.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, add_widget INTEGER)");
		old.execSQL("INSERT INTO channel VALUES (3, 'Old news', 'http://old.example/rss', 1)");
		// Closed here so the migration can open the file and delete it afterwards.
		old.close();

		((MxBrowser) app).initialize();
		// The import may finish in queued main-looper work.
		ShadowLooper.idleMainLooper();

		Cursor c = BrowserDatabaseHelper.getInstance().getUserDatabase()
				.rawQuery("SELECT _id, parent, title, type FROM bookmark ORDER BY _id", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getLong(0)).append(',').append(c.getLong(1)).append(',').append(c.getString(2)).append(',')
					.append(c.getInt(3)).append(';');
		}
		c.close();
		// Two rows only: id 5 under parent 0 as type 1, then id 6 under parent 5 as type 0.
		assertEquals("5,0,Old folder,1;6,5,Old page,0;", rows.toString());
		c = BrowserDatabaseHelper.getInstance().getUserDatabase().rawQuery("SELECT url, add_widget FROM channel WHERE title = 'Old news'", null);
		assertTrue(c.moveToFirst());
		assertEquals("http://old.example/rss,1", c.getString(0) + ',' + c.getInt(1));
		c.close();
		// The old database file must be gone once its rows are copied.
		assertFalse(app.getDatabasePath("mxbrowser.db").exists());
	}
}
