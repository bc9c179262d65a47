/*
 * Static data access for the mxquickdial table of the user database, where each row is a
 * quick-dial shortcut with a title, URL, icon, source code and ordering position. Inserts shift
 * later positions up inside a transaction, and hard deletes shift them back down. Soft deletes
 * only set the deleted flag, which queryByLanguage and existsUrl filter out. Most methods are
 * synchronized on the class, so their writes do not interleave. addQuickDial checks for a
 * duplicate URL, appends the item after the highest position, then loads the page offscreen so
 * that a touch icon can be stored later.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;
import com.mx.braretro.TaskScheduler;
import com.mx.calnovan.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

public final class QuickDialDao
{

    /**
     * Returns live rows whose language matches or is unset, ordered by position; the caller closes
     * the cursor. A null argument is bound as the text "null", so it matches rows with no language
     * plus any row that stores that text.
     */
    public static synchronized Cursor queryByLanguage(String s)
    {
        return BrowserDatabaseHelper.getInstance().getUserDatabase().query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, "deleted == 0 AND (language IS NULL OR language == ?)", new String[] {
            String.valueOf(s)
        }, null, null, "position ASC");
    }

    /**
     * Inserts one row at position k and returns the new row id. It returns -1 if an
     * IllegalStateException stops the transaction before it is marked successful; endTransaction
     * then rolls back the position shift too.
     */
    public static synchronized long insertItem(int i, String s, String s1, String s2, byte abyte0[], int j, int k, boolean flag, 
            String s3, String s4, int l)
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        long l1 = -1L;
        try
        {
            sqlitedatabase.beginTransaction();
            // shift following items to make room at position k
            String s5 = (new StringBuilder()).append("UPDATE ").append("mxquickdial").append(" SET position=position+1").append(" WHERE position>=").append(k).toString();
            // Example: inserting at k=3 over positions 0..4 moves rows 3 and 4 to 4 and 5, which
            // leaves position 3 free.
            sqlitedatabase.execSQL(s5);
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("quickdial_id", Integer.valueOf(i));
            // Each text field is trimmed when present and then passed through
            // StringUtils.sanitize; a null value stays null before sanitizing.
            String s6;
            if (s != null)
            {
                s6 = s.trim();
            } else
            {
                s6 = null;
            }
            contentvalues.put("title", StringUtils.sanitize(s6));
            String s7;
            if (s1 != null)
            {
                s7 = s1.trim();
            } else
            {
                s7 = null;
            }
            contentvalues.put("url", StringUtils.sanitize(s7));
            String s8;
            if (s2 != null)
            {
                s8 = s2.trim();
            } else
            {
                s8 = null;
            }
            contentvalues.put("icon_url", StringUtils.sanitize(s8));
            // The icon bytes and the remaining fields are stored as given, with no trimming.
            contentvalues.put("icon", abyte0);
            contentvalues.put("source", Integer.valueOf(j));
            contentvalues.put("position", Integer.valueOf(k));
            contentvalues.put("deletable", Boolean.valueOf(flag));
            contentvalues.put("screen", s3);
            contentvalues.put("language", s4);
            contentvalues.put("flag", Integer.valueOf(l));
            l1 = sqlitedatabase.insert("mxquickdial", null, contentvalues);
            sqlitedatabase.setTransactionSuccessful();
        }
        catch (IllegalStateException illegalstateexception)
        {
            illegalstateexception.printStackTrace();
        }
        finally
        {
            sqlitedatabase.endTransaction();
        }
        return l1;
    }

    /**
     * Unpacks the item field by field into the full insertItem, so the item's own position decides
     * where it lands.
     */
    public static synchronized long insertItem(QuickDialItem quickdialitem)
    {
        long l;
        l = insertItem(quickdialitem.quickDialId, quickdialitem.title, quickdialitem.url, quickdialitem.iconUrl, quickdialitem.icon, quickdialitem.source, quickdialitem.position, quickdialitem.deletable, quickdialitem.screen, quickdialitem.language, quickdialitem.flag);
        return l;
    }

    /**
     * Adds a user link at the end of the list with source 2. It returns the row id, or -1 for a
     * duplicate URL or a failed insert, and a toast reports the duplicate or the success.
     */
    public static synchronized long addQuickDial(Context context, String s, String s1)
    {
        long l;
        if (existsUrl(s1))
        {
            Toast.makeText(context, context.getText(R.string.quick_dial_url_had_exist), 0).show();
            l = -1L;
        } else
        {
            // The new position is one past the current maximum: with positions 0..4 the row gets
            // 5, so the shift inside insertItem moves nothing.
            l = insertItem(-1, s, s1, null, null, 2, 1 + getMaxPosition(), true, "normal", null, 0);
            // Finds the row again by title rather than by the returned id.
            loadPageIcon(context, s, s1);
            if (l != -1L)
            {
                Toast.makeText(context, context.getText(R.string.quick_dial_add_success), 0).show();
            }
        }
        return l;
    }

    /**
     * Appends an item with source 6 and an icon encoded from the drawable. A drawable that is not
     * a BitmapDrawable fails the cast, which is caught, and the method returns -1.
     */
    public static synchronized long addQuickDialWithIcon(String s, String s1, Drawable drawable)
    {
        long l;
        try
        {
            int i = getMaxPosition();
            byte abyte0[];
            if (drawable != null)
            {
                abyte0 = BrowserUtils.bitmapToBytes(((BitmapDrawable)drawable).getBitmap());
            } else
            {
                abyte0 = null;
            }
            l = insertItem(-1, s, s1, null, abyte0, 6, i + 1, true, "normal", null, 0);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            l = -1L;
        }
        return l;
    }

    /**
     * Reads MAX(position) with no filter, so soft-deleted rows count toward the maximum.
     */
    public static int getMaxPosition()
    {
        int i = 0;
        Cursor cursor = BrowserDatabaseHelper.getInstance().getUserDatabase().query("mxquickdial", new String[] {
            "Max(position)"
        }, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
            i = cursor.getInt(cursor.getColumnIndex("Max(position)"));
        }
        cursor.close();
        return i;
    }

    /**
     * A null or empty URL never counts as existing. Otherwise the result is true when a row that
     * is not soft-deleted has exactly this URL; a query error is printed and treated as not
     * existing.
     */
    public static boolean existsUrl(String s)
    {
        boolean flag = false;
        if (s != null && !"".equals(s))
        {
            SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
            Cursor cursor = null;
            try
            {
                cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, "url =? AND deleted == 0", new String[] {
                    s
                }, null, null, null);
                flag = cursor.getCount() > 0;
                String s1 = (new StringBuilder()).append("url: ").append(s).append(" count: ").append(cursor.getCount()).toString();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return flag;
    }

    /**
     * With flag true the row is hard-deleted and rows at or after its position move down one. With
     * flag false it is only marked deleted and positions stay as they are. Returns the number of
     * affected rows, or 0 when no row has this id or an SQLException occurs.
     */
    public static synchronized int removeItem(long l, boolean flag)
    {
        byte byte0 = 0;
        int i;
        try
        {
            SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
            Cursor cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, (new StringBuilder()).append("_id=").append(l).toString(), null, null, null, null);
            if (cursor.moveToNext())
            {
                if (flag)
                {
                    int j = cursor.getInt(cursor.getColumnIndex("position"));
                    // The shift also moves the removed row itself, which is deleted right after:
                    // removing position 2 from 0..4 leaves 0..3.
                    if (j >= -1)
                    {
                        String s2 = (new StringBuilder()).append("UPDATE ").append("mxquickdial").append(" SET position=position-1").append(" WHERE position>=").append(j).toString();
                        sqlitedatabase.execSQL(s2);
                    }
                    String s = (new StringBuilder()).append("_id = ").append(l).toString();
                    i = sqlitedatabase.delete("mxquickdial", s, null);
                } else
                {
                    // soft delete: only flag the row
                    android.content.ContentValues contentvalues = new android.content.ContentValues();
                    contentvalues.put("deleted", Boolean.valueOf(true));
                    String s1 = (new StringBuilder()).append("_id = ").append(l).toString();
                    i = sqlitedatabase.update("mxquickdial", contentvalues, s1, null);
                }
                cursor.close();
            } else
            {
                i = byte0;
            }
        }
        catch (SQLException sqlexception)
        {
            sqlexception.printStackTrace();
            i = byte0;
        }
        return i;
    }

    /**
     * Hard-deletes every row with this URL and returns the count. Positions shift down from the
     * first match's position; with no match, i keeps -100, which fails the >= -1 check, so nothing
     * shifts.
     */
    public static synchronized int deleteByUrl(String s)
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        Cursor cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, "url=?", new String[] {
            s
        }, null, null, null);
        int i = -100;
        if (cursor.moveToNext())
        {
            i = cursor.getInt(cursor.getColumnIndex("position"));
        }
        if (i >= -1)
        {
            String s1 = (new StringBuilder()).append("UPDATE ").append("mxquickdial").append(" SET position=position-1").append(" WHERE position>=").append(i).toString();
            sqlitedatabase.execSQL(s1);
        }
        return sqlitedatabase.delete("mxquickdial", "url = ?", new String[] {
            s
        });
    }

    /**
     * Sets the title and URL of row i and marks it user-modified; loadDefaultItems reads this flag
     * back as userModified. The icon and source stay as they are.
     */
    public static synchronized void updateTitleAndUrl(String s, String s1, int i)
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        android.content.ContentValues contentvalues = new android.content.ContentValues();
        contentvalues.put("title", StringUtils.sanitize(s));
        contentvalues.put("url", StringUtils.sanitize(s1));
        contentvalues.put("user_modified", Boolean.valueOf(true));
        String s2 = (new StringBuilder()).append("_id = ").append(i).toString();
        sqlitedatabase.update("mxquickdial", contentvalues, s2, null);
    }

    /**
     * Applies each id's ContentValues from the map as an update to the row with that _id in the
     * given database's quickdial table.
     */
    private static synchronized void writePositions(SQLiteDatabase sqlitedatabase, HashMap hashmap)
    {
        for (Iterator iterator = hashmap.keySet().iterator(); iterator.hasNext();)
        {
            int i = ((Integer)iterator.next()).intValue();
            String s = (new StringBuilder()).append("id: ").append(i).append(" position: ").append(((android.content.ContentValues)hashmap.get(Integer.valueOf(i))).getAsInteger("position")).toString();
            sqlitedatabase.update("quickdial", (android.content.ContentValues)hashmap.get(Integer.valueOf(i)), (new StringBuilder()).append("_id = ").append(i).toString(), null);
        }

    }

    /**
     * Writes any given columns to row i; TouchIconDownloadTask uses it to store a downloaded icon.
     */
    public static synchronized void updateValues(android.content.ContentValues contentvalues, int i)
    {
        BrowserDatabaseHelper.getInstance().getUserDatabase().update("mxquickdial", contentvalues, (new StringBuilder()).append("_id = ").append(i).toString(), null);
    }

    /**
     * Like updateTitleAndUrl, but it also clears the stored icon and resets source to 2, the value
     * addQuickDial assigns.
     */
    public static synchronized void updateAsUserModified(String s, String s1, int i)
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        android.content.ContentValues contentvalues = new android.content.ContentValues();
        contentvalues.put("title", StringUtils.sanitize(s));
        contentvalues.put("url", StringUtils.sanitize(s1));
        contentvalues.put("icon", (byte[])null);
        contentvalues.put("source", Integer.valueOf(2));
        contentvalues.put("user_modified", Boolean.valueOf(true));
        String s2 = (new StringBuilder()).append("_id = ").append(i).toString();
        sqlitedatabase.update("mxquickdial", contentvalues, s2, null);
    }

    /**
     * Overwrites the descriptive fields of the row from the item; position, icon, language and
     * flag are not written, and only the title and URL are sanitized.
     */
    public static synchronized void updateItem(QuickDialItem quickdialitem, long l)
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        android.content.ContentValues contentvalues = new android.content.ContentValues();
        contentvalues.put("title", StringUtils.sanitize(quickdialitem.title));
        contentvalues.put("url", StringUtils.sanitize(quickdialitem.url));
        contentvalues.put("icon_url", quickdialitem.iconUrl);
        contentvalues.put("source", Integer.valueOf(quickdialitem.source));
        contentvalues.put("deletable", Boolean.valueOf(quickdialitem.deletable));
        contentvalues.put("screen", quickdialitem.screen);
        String s = (new StringBuilder()).append("_id = ").append(l).toString();
        sqlitedatabase.update("mxquickdial", contentvalues, s, null);
    }

    /**
     * Finds the first row titled s and, if there is one, loads URL s1 in an offscreen WebView
     * whose chrome client stores a reported touch icon on that row. Loading is asynchronous, so
     * the icon arrives after this returns; errors are only printed.
     */
    public static void loadPageIcon(Context context, String s, String s1)
    {
        try
        {
            SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
            String s2 = "title = ?";
            Cursor cursor = sqlitedatabase.query("mxquickdial", new String[] {
                "_id"
            }, s2, new String[] {
                String.valueOf(s)
            }, null, null, null);
            if (cursor.moveToFirst())
            {
                // load the page offscreen so its touch icon gets reported
                int i = cursor.getInt(cursor.getColumnIndex("_id"));
                WebView webview = new WebView(context);
                // Keeps redirects and link clicks inside this same WebView, so the final page can
                // report its icon.
                UrlOverrideWebViewClient urloverridewebviewclient = new UrlOverrideWebViewClient(webview);
                TouchIconChromeClient touchiconchromeclient = new TouchIconChromeClient(i);
                webview.setWebViewClient(urloverridewebviewclient);
                webview.setWebChromeClient(touchiconchromeclient);
                webview.loadUrl(s1);
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Visits source-6 rows in position order and hard-deletes, with position shifting, each row
     * whose URL AddonHelper.findMainView no longer resolves.
     */
    public static synchronized void removeAutoIcons()
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        Cursor cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, "source=?", new String[] {
            "6"
        }, null, null, "position ASC");
        try
        {
            int i = cursor.getColumnIndexOrThrow("url");
            int j = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext())
            {
                String s = cursor.getString(i);
                if (AddonHelper.findMainView(s) == null)
                {
                    int k = cursor.getInt(j);
                    // removeItem is synchronized on the class lock already held here, and Java
                    // locks are reentrant, so this nested call does not block.
                    removeItem(k, true);
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Turns every row with this URL into source 6, sets its title to the URL and clears its icon.
     * Returns false when no row has the URL.
     */
    public static synchronized boolean markUrlAsDefault(String s)
    {
        boolean flag = false;
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        Cursor cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, "url=?", new String[] {
            s
        }, null, null, null);
        if (cursor.moveToNext())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("title", StringUtils.sanitize(s));
            contentvalues.put("icon", (byte[])null);
            contentvalues.put("source", Integer.valueOf(6));
            sqlitedatabase.update("mxquickdial", contentvalues, "url = ?", new String[] {
                s
            });
            flag = true;
        }
        return flag;
    }

    /**
     * Assigns positions 0, 1, 2 and so on in _id order to every row of the caller's quickdial
     * table, then writes them through writePositions: ids 4, 9 and 12 get positions 0, 1 and 2.
     */
    public static synchronized void renumberPositions(SQLiteDatabase sqlitedatabase)
    {
        HashMap hashmap = new HashMap();
        Cursor cursor = sqlitedatabase.query("quickdial", DownloadProjection.TOP_SITE_PROJECTION, null, null, null, null, "_id ASC");
        // An empty table gives an empty map, so nothing is written.
        if (cursor.getCount() != 0)
        {
            int i = cursor.getColumnIndexOrThrow("_id");
            cursor.moveToFirst();
            for (int j = 0; !cursor.isAfterLast(); j++)
            {
                int k = cursor.getInt(i);
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("position", Integer.valueOf(j));
                hashmap.put(Integer.valueOf(k), contentvalues);
                cursor.moveToNext();
            }

        }
        cursor.close();
        writePositions(sqlitedatabase, hashmap);
    }

    /**
     * Schedules a QuickDialRefreshTask on the shared TaskScheduler, which later copies this
     * database's quickdial rows into mxquickdial.
     */
    public static synchronized void postReloadTask(SQLiteDatabase sqlitedatabase)
    {
        TaskScheduler.getInstance().schedule(new QuickDialRefreshTask(sqlitedatabase));
    }

    /**
     * Binds the bytes and id as parameters rather than building them into the SQL text; a null
     * array stores NULL.
     */
    public static synchronized void updateIcon(long l, byte abyte0[])
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        String s = (new StringBuilder()).append("update ").append("mxquickdial").append(" set ").append("icon").append("=? where ").append("_id").append("=?").toString();
        Object aobj[] = new Object[2];
        aobj[0] = abyte0;
        aobj[1] = Long.valueOf(l);
        sqlitedatabase.execSQL(s, aobj);
    }

    /**
     * Returns every row, soft-deleted ones included, or null if the query throws; the caller
     * closes the cursor.
     */
    public static synchronized Cursor queryAll()
    {
        Cursor cursor = null;
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        try
        {
            cursor = sqlitedatabase.rawQuery("select * from mxquickdial", null);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns rows that still lack an icon, soft-deleted ones included, or null on error.
     */
    public static synchronized Cursor queryWithoutIcon()
    {
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        Cursor cursor;
        try
        {
            cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, "icon is null", null, null, null, null);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns the _id of the first row with this preset id and language, or -1 when none matches
     * or the query fails. A null language is bound as the text "null", which a NULL column never
     * equals.
     */
    public static synchronized long findIdByQuickDialId(int i, String s)
    {
        long l = -1L;
        try
        {
            SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
            String s1 = (new StringBuilder()).append("quickdial_id=").append(i).append(" AND language = ?").toString();
            Cursor cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, s1, new String[] {
                String.valueOf(s)
            }, null, null, null);
            if (cursor.moveToNext())
            {
                // Read as an int and widened to long.
                l = cursor.getInt(cursor.getColumnIndex("_id"));
            } else
            {
                l = -1L;
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return l;
    }

    /**
     * Maps preset id to item for source-1 rows of one language, or for rows with no language when
     * s is null. Only the first row for each preset id is kept. Each item carries URL, icon URL,
     * the user-modified flag and the given language, and its other fields keep the QuickDialItem
     * defaults. An error leaves the map partly filled.
     */
    public static synchronized HashMap loadDefaultItems(String s)
    {
        HashMap hashmap = new HashMap();
        SQLiteDatabase sqlitedatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
        String s1;
        String as[];
        if (s != null)
        {
            s1 = "source = 1 AND language = ?";
            as = new String[] {
                s
            };
        } else
        {
            s1 = "source = 1 AND language IS NULL";
            as = null;
        }
        Cursor cursor = null;
        try
        {
            cursor = sqlitedatabase.query("mxquickdial", DownloadProjection.QUICKDIAL_PROJECTION, s1, as, null, null, null);
            while (cursor.moveToNext()) 
            {
                int i = cursor.getInt(cursor.getColumnIndex("quickdial_id"));
                if (!hashmap.containsKey(Integer.valueOf(i)))
                {
                    QuickDialItem quickdialitem = new QuickDialItem();
                    String s2 = cursor.getString(cursor.getColumnIndex("url"));
                    String s3 = cursor.getString(cursor.getColumnIndex("icon_url"));
                    // Any positive stored value counts as modified.
                    boolean flag = cursor.getInt(cursor.getColumnIndex("user_modified")) > 0;
                    quickdialitem.quickDialId = i;
                    quickdialitem.url = s2;
                    quickdialitem.iconUrl = s3;
                    quickdialitem.userModified = flag;
                    quickdialitem.language = s;
                    hashmap.put(Integer.valueOf(i), quickdialitem);
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return hashmap;
    }
}
