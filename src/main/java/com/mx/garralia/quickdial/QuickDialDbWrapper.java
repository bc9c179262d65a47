/*
 * Static helpers over the "quickdial" table in BrowserDatabase's user database: reading all rows,
 * inserting, checking for an existing URL, deleting, updating and counting. Text values pass
 * through StringUtils.sanitize before they are written or matched, so URL lookups apply the same
 * step as writes. Several methods catch exceptions and return false, 0 or null instead of
 * throwing.
 */
package com.mx.garralia.quickdial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxTableDefine;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.StringUtils;

public class QuickDialDbWrapper {
    private static final String LOG_TAG = "QuickDialDbWrapper";

    /**
     * Returns every row ordered by _id ascending; the caller must close the cursor.
     */
    public static Cursor getQuickDial() {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        return db.query("quickdial",
                MxTableDefine.QUICK_DIAL_PROJECTION, null, null, null, null,
                "_id ASC");
    }

    /**
     * Each text value is trimmed before sanitize, and null stays null; only IllegalStateException
     * is caught, so other database errors reach the caller.
     */
    public static void insertQuickDialItem(String title, String url,
            String iconUrl, byte[] icon, int source, int type) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put("title", StringUtils
                    .sanitize(title != null ? title.trim() : null));
            cv.put("url", StringUtils
                    .sanitize(url != null ? url.trim() : null));
            cv.put("icon_url", StringUtils
                    .sanitize(iconUrl != null ? iconUrl.trim() : null));
            cv.put("icon", icon);
            cv.put("source", source);
            cv.put("type", type);
            db.insert("quickdial", null, cv);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static boolean addQuickDial(Context context, String title, String url) {
        Cursor c = null;
        boolean ret = false;
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        try {
            c = db.query("quickdial",
                    MxTableDefine.QUICK_DIAL_PROJECTION, null, null, null,
                    null, null);
            // Position is the row count plus one when any row exists, and 0 for an empty table;
            // for example, 3 rows give position 4.
            int position = 0;
            if (c.moveToFirst())
                position = c.getCount() + 1;
            ContentValues cv = new ContentValues();
            cv.put("title", StringUtils.sanitize(title));
            cv.put("url", StringUtils.sanitize(url));
            cv.put("source", 2);
            cv.put("type", 1);
            cv.put("position", position);
            // A URL already present is reported with a toast and not inserted, returning false.
            // Any exception also leaves false, and the cursor is closed in finally.
            if (isExistQuickDialItem(url)) {
                Toast.makeText(context, context.getText(R.string.quick_dial_url_had_exist), Toast.LENGTH_LONG).show();
                ret = false;
            } else {
                db.insert("quickdial", null, cv); 
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;

    }
    
    /**
     * Returns true when at least one row has the sanitized URL; a query error is printed and
     * counts as not found.
     */
    public static boolean isExistQuickDialItem(String url) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        Cursor c = null;
        boolean ret = false;
        try {
            c = db.query("quickdial", MxTableDefine.QUICK_DIAL_PROJECTION, 
                    "url = ?", new String[] { StringUtils.sanitize(url) }, null, null, null);
            if (c.moveToFirst()) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public static void deleteQuickDialItem(int id) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        db.delete("quickdial",
                "_id = " + id, null);
    }

    /**
     * This overload updates only title and url; the two below also write icon and source, or write
     * only icon and source.
     */
    public static void updateQuickDial(String title, String url, int id) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        ContentValues cv = new ContentValues();
        cv.put("title", StringUtils.sanitize(title));
        cv.put("url", StringUtils.sanitize(url));
        db.update("quickdial", cv,
                "_id = " + id, null);

    }

    public static void updateQuickDial(String title, String url, int source, byte[] icon, int id) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        ContentValues cv = new ContentValues();
        cv.put("title", StringUtils.sanitize(title));
        cv.put("url", StringUtils.sanitize(url));
        cv.put("icon", icon);
        cv.put("source", source);
        db.update("quickdial", cv,
                "_id = " + id, null);
		
    }
    public static void updateQuickDial(int source, byte[] icon, int id) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        ContentValues cv = new ContentValues();
        cv.put("icon", icon);
        cv.put("source", source);
        db.update("quickdial", cv,
                "_id = " + id, null);

    }
    
    /**
     * Returns a cursor over rows with type 2, the type MxShowMoreAppView writes, and the caller
     * must close it; ret marks the cursor as handed out so finally leaves it open. If the query
     * throws, null is returned.
     */
    public static Cursor queryMoreApp() {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        Cursor c = null;
        boolean ret = false;
        try {
            c = db.query("quickdial", MxTableDefine.QUICK_DIAL_PROJECTION, 
                    "type = 2", null, null, null, null);
            if (c != null ) {
                // the caller owns the returned cursor
                ret = true;
                return c;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!ret && c != null) {
                c.close();
            }
        }
        return c;
    }
    
    /**
     * Counts the rows whose source equals the argument, returning 0 when the query fails.
     */
    public static int queryDuickDialItemCount(int source) {
        int count = 0;
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        Cursor c = null;
        try {
            c = db.query("quickdial", MxTableDefine.QUICK_DIAL_PROJECTION, 
                    "source = " +  source, null, null, null, null);
            if (c != null) {
                count =  c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
    
}
