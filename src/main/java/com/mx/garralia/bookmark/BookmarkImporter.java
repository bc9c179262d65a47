/*
 * Copies, one time per account, the bookmarks of the bundled default database into the user
 * database. A flag in default shared preferences, keyed by the current user id, tells whether the
 * import is still pending, and importBookmarks clears it first. A new top-level folder named after
 * the device model is created, and every copied row has its id and parent shifted past the
 * existing ids, so the copied tree keeps its shape under that folder. One shared instance is
 * created lazily with double-checked locking.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;

import com.mx.melberio.AccountManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.tablet.R;
import com.mx.braretro.DatabaseManager;

public class BookmarkImporter {
    private static final String LOG_TAG = ("devtag_" + BookmarkImporter.class.getSimpleName());
    private static BookmarkImporter instance;
    private Context context;

    private BookmarkImporter(Context c) {
        this.context = c;
    }

    /**
     * The Context from the first call is kept; arguments to later calls are ignored.
     */
    public static BookmarkImporter getInstance(Context c) {
        if (instance == null) {
            synchronized (BookmarkImporter.class) {
                if (instance == null) {
                    instance = new BookmarkImporter(c);
                }
            }
        }
        return instance;
    }

    /**
     * Device model, a dash, then a localized string; a model "Pad" gives "Pad-" followed by that
     * string.
     */
    private String getImportFolderName() {
        return Build.MODEL + "-" + this.context.getString(R.string.bm_anonymous_bookmark_imported);
    }

    /**
     * One key per account; for example user id 42 gives "first_import_42".
     */
    private static String getFirstImportKey() {
        AccountManager.getInstance();
        return "first_import_" + AccountManager.getCurrentUserId();
    }

    public final boolean isFirstImport() {
        // Defaults to true when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(getFirstImportKey(), true);
    }

    // Copies the bookmarks of the bundled default database into a new folder of the user database.
    public final void importBookmarks() {
        // Cleared before any work, so isFirstImport reports false afterwards even if nothing gets
        // copied.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean(getFirstImportKey(), false).commit();
        BrowserDatabaseHelper.getInstance();
        // Nothing is imported unless the default database is registered with DatabaseManager.
        if (DatabaseManager.getInstance().isRegistered("mxbrowser_default.db")) {
            Cursor cursor = BrowserDatabaseHelper.getInstance().getDefaultDatabase().query("bookmark", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                String folderName = getImportFolderName();
                // A result of -1 is treated as failure; parent 0 puts the folder at the top level.
                if (-1 != BookmarkDb.addFolder(getImportFolderName(), 0)) {
                    ContentValues[] contentValues;
                    if (cursor != null) {
                        // Sized by row count and filled by cursor position, so each row lands in
                        // its own slot; moveToNext starts from before the first row.
                        contentValues = new ContentValues[cursor.getCount()];
                        while (cursor.moveToNext()) {
                            ContentValues value = new ContentValues();
                            value.put("_id", Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                            value.put("parent", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("parent"))));
                            value.put("guid", cursor.getString(cursor.getColumnIndex("guid")));
                            value.put("title", cursor.getString(cursor.getColumnIndex("title")));
                            value.put("url", cursor.getString(cursor.getColumnIndex("url")));
                            value.put("position", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("position"))));
                            value.put("level", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("level"))));
                            value.put("visits", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("visits"))));
                            value.put("src", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("src"))));
                            value.put("type", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
                            value.put("last_modify", Long.valueOf(cursor.getLong(cursor.getColumnIndex("last_modify"))));
                            value.put("favicon", cursor.getBlob(cursor.getColumnIndex("favicon")));
                            contentValues[cursor.getPosition()] = value;
                        }
                        cursor.close();
                    } else {
                        contentValues = null;
                    }
                    if (contentValues != null && contentValues.length != 0) {
                        SQLiteDatabase userDb = BrowserDatabaseHelper.getInstance().getUserDatabase();
                        if (-1 == BookmarkDb.findFolderIdByTitle(folderName)) {
                            String str = LOG_TAG;
                        } else {
                            // The folder id is found again by title rather than taken from
                            // addFolder's result.
                            long folderId = BookmarkDb.findFolderIdByTitle(folderName);
                            // The offset is the larger of the folder id and the current max _id.
                            // For example, with folder 41 and max 41, row _id 3 / parent 2 becomes
                            // 44 / 43.
                            long idOffset = folderId;
                            Cursor maxCursor = userDb.rawQuery("SELECT MAX(_id) FROM bookmark", null);
                            if (maxCursor != null) {
                                if (maxCursor.moveToFirst()) {
                                    idOffset = Math.max(idOffset, maxCursor.getLong(0));
                                }
                                maxCursor.close();
                            }
                            for (ContentValues value2 : contentValues) {
                                value2.put("_id", Long.valueOf(value2.getAsLong("_id").longValue() + idOffset));
                                long parent = value2.getAsLong("parent").longValue();
                                // Rows at the top level of the default database (parent 0) are
                                // placed under the new folder.
                                value2.put("parent", Long.valueOf(parent == 0 ? folderId : parent + idOffset));
                                userDb.insert("bookmark", null, value2);
                            }
                        }
                    } else {
                        String str2 = LOG_TAG;
                    }
                }
            } else {
                cursor.close();
            }
        }
    }
}
