/*
 * Static helpers over the "bookmark" table in the user database of BrowserDatabaseHelper.
 * Bookmarks (type 0) and folders (type 1) share this table and form one tree through the parent
 * column, with parent 0 as the top level. Methods returning a Cursor leave closing it to the
 * caller, while the lookup methods close their own cursors. New rows go through insertBookmark,
 * which derives level and position from the parent. Each insert, update and delete also sets the
 * "sync" preference to true.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebIconDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.calnovan.StringUtils;
import com.mx.calnovan.GuidUtils;

import java.io.ByteArrayOutputStream;

public final class BookmarkDb
{
  private static WebIconDatabase.IconListener iconListener = new IconListenerImpl();

  /**
   * Asks WebIconDatabase to retain the page icon of every bookmark (type 0) row. Returning from
   * inside the loop still runs the finally block that closes the cursor.
   */
  public static void retainBookmarkIcons()
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Integer.toString(0);
    Cursor localCursor1 = localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, "type=?", arrayOfString, null, null, null);
    if (localCursor1 != null)
      try
      {
        WebIconDatabase localWebIconDatabase = WebIconDatabase.getInstance();
        int i = localCursor1.getColumnIndexOrThrow("url");
        for (boolean bool = localCursor1.moveToFirst(); ; bool = localCursor1.moveToNext())
        {
          if (!bool)
            return;
          localWebIconDatabase.retainIconForPageUrl(localCursor1.getString(i));
        }
      }
      finally
      {
        localCursor1.close();
      }
  }

  /**
   * Returns a cursor over the rows whose _id equals the id, which is empty when there is none; the
   * caller must close it.
   */
  public static final Cursor queryById(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    return localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, "_id=?", arrayOfString, null, null, null);
  }

  /**
   * Gives a folder's direct children in ascending position order, the order in which
   * containsBookmark and deleteRecursively walk them.
   */
  public static final Cursor queryChildrenByPosition(long paramLong)
  {
    return queryChildrenOrdered(paramLong, "position");
  }

  /**
   * paramString is passed unchanged as the ORDER BY clause, so it must be a column expression such
   * as "position"; null leaves the order to SQLite.
   */
  public static final Cursor queryChildrenOrdered(long paramLong, String paramString)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "parent=?";
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    return localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, str, arrayOfString, null, null, paramString);
  }

  /**
   * Returns only folder rows (type 1) directly under the given parent, ordered by position.
   */
  public static final Cursor queryFolders(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "parent=? AND type=?";
    String[] arrayOfString = new String[2];
    arrayOfString[0] = Long.toString(paramLong);
    arrayOfString[1] = Integer.toString(1);
    return localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, str, arrayOfString, null, null, "position");
  }

  /**
   * Wraps the text in % on both sides so LIKE finds it anywhere in the title or url, e.g. "new"
   * matches the title "Daily news". Only bookmarks are searched, not folders, and the most visited
   * come first.
   */
  public static final Cursor searchBookmarks(CharSequence paramCharSequence)
  {
    String str1 = "%" + paramCharSequence + "%";
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str2 = "bookmark";
    String[] arrayOfString = DownloadProjection.BOOKMARK_PROJECTION;
    String str3 = "type= ? AND ( title LIKE ? OR url LIKE ? )";
    String[] arrayOfString1 = new String[3];
    arrayOfString1[0] = Integer.toString(0);
    arrayOfString1[1] = str1;
    arrayOfString1[2] = str1;
    return localSQLiteDatabase.query(str2, arrayOfString, str3, arrayOfString1, null, null, "visits DESC");
  }

  /**
   * Looks only at top-level rows (parent 0) of any type. Returns the _id of the first row with
   * exactly that title, or -1 when nothing matches or the query yields no cursor.
   */
  public static final long findFolderIdByTitle(String paramString)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "parent=? AND title=?";
    String[] arrayOfString = new String[2];
    arrayOfString[0] = Long.toString(0L);
    arrayOfString[1] = paramString;
    Cursor localCursor = localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, str, arrayOfString, null, null, null);
    if (localCursor != null)
      try
      {
        if (localCursor.moveToFirst())
        {
          long l = localCursor.getLong(localCursor.getColumnIndexOrThrow("_id"));
          return l;
        }
      }
      finally
      {
        localCursor.close();
      }
    return -1;
  }

  /**
   * Returns a title only when the id names a folder (type 1); a bookmark row or an unknown id
   * gives null.
   */
  public static final String getTitleById(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "_id=? AND type= 1";
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    Cursor localCursor = localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, str, arrayOfString, null, null, null);
    if (localCursor != null)
      try
      {
        if (localCursor.moveToFirst())
          return localCursor.getString(localCursor.getColumnIndex("title"));
      }
      finally
      {
        localCursor.close();
      }
    return null;
  }

  /**
   * An empty title or url returns -1 before the database is touched; otherwise the new row id
   * comes from insertBookmark, which fills the remaining columns.
   */
  public static final long addBookmark(String paramString1, String paramString2, long paramLong)
  {
    if ((TextUtils.isEmpty(paramString1)) || (TextUtils.isEmpty(paramString2)))
      return -1;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("title", paramString1);
    localContentValues.put("url", paramString2);
    localContentValues.put("parent", Long.valueOf(paramLong));
    localContentValues.put("type", Integer.valueOf(0));
    return insertBookmark(localContentValues);
  }

  /**
   * Works like addBookmark but for a folder: no url is stored, and an empty title gives -1.
   */
  public static final long addFolder(String paramString, long paramLong)
  {
    if (TextUtils.isEmpty(paramString))
      return -1;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("title", paramString);
    localContentValues.put("parent", Long.valueOf(paramLong));
    localContentValues.put("type", Integer.valueOf(1));
    return insertBookmark(localContentValues);
  }

  /**
   * Checks only the direct children of the folder, and a row counts only when both title and url
   * are equal; a null title or url never matches.
   */
  public static boolean containsBookmark(long paramLong, String paramString1, String paramString2)
  {
    Cursor localCursor = queryChildrenByPosition(paramLong);
    if (localCursor != null)
      try
      {
        boolean bool1 = localCursor.moveToFirst();
        int i = localCursor.getColumnIndexOrThrow("title");
        int j = localCursor.getColumnIndexOrThrow("url");
        for (boolean bool2 = bool1; bool2; bool2 = localCursor.moveToNext())
        {
          String str1 = localCursor.getString(i);
          String str2 = localCursor.getString(j);
          if ((paramString1 != null) && (paramString1.equals(str1)) && (paramString2 != null) && (paramString2.equals(str2)))
            return true;
        }
      }
      finally
      {
        localCursor.close();
      }
    return false;
  }

  /**
   * Returns the new row id from insertOrThrow, which throws an SQLException on failure rather than
   * returning -1 as the add methods do for empty input.
   */
  private static long insertBookmark(ContentValues paramContentValues)
  {
    // fill in defaults for any column the caller left out
    if (TextUtils.isEmpty(paramContentValues.getAsString("guid")))
      paramContentValues.put("guid", new String(Base64.encode(GuidUtils.newGuid(), 2)));
    // A missing or negative parent becomes 0, the top level. The value is written back so that the
    // stored row and the level and position steps below agree.
    Long localLong1 = paramContentValues.getAsLong("parent");
    long l1 = 0L;
    if ((localLong1 == null) || (localLong1.longValue() < 0L))
    {
      localLong1 = Long.valueOf(0L);
      paramContentValues.put("parent", localLong1);
    }
    Integer localInteger1 = paramContentValues.getAsInteger("level");
    // Level example: a row at the top level gets 1, and a row under a folder of level 2 gets 3. If
    // the parent id matches no row, getLevel gives 0 and the row gets level 1.
    if ((localInteger1 == null) || (localInteger1.intValue() < 0))
    {
      if (localLong1.longValue() == l1)
        paramContentValues.put("level", Integer.valueOf(1));
      else
        paramContentValues.put("level", Integer.valueOf(1 + getLevel(localLong1.longValue())));
    }
    Integer localInteger2 = paramContentValues.getAsInteger("position");
    // Position is one past the largest among the parent's current children. Children at 1, 2 and 5
    // give 6, and an empty folder gives 0 + 1 = 1.
    if ((localInteger2 == null) || (localInteger2.intValue() < 0))
      paramContentValues.put("position", Integer.valueOf(1 + getMaxPosition(localLong1.longValue())));
    // Defaults apply only when a key is absent, so values the caller supplied for last_modify, src
    // or visits are kept.
    if (!paramContentValues.containsKey("last_modify"))
      paramContentValues.put("last_modify", Long.valueOf(System.currentTimeMillis()));
    if (!paramContentValues.containsKey("src"))
      paramContentValues.put("src", Integer.valueOf(0));
    if (!paramContentValues.containsKey("visits"))
      paramContentValues.put("visits", Integer.valueOf(1));
    // Retains the icon for the new row's url in WebIconDatabase, as retainBookmarkIcons does for
    // existing bookmarks.
    WebIconDatabase.getInstance().retainIconForPageUrl(paramContentValues.getAsString("url"));
    // The sync flag is set before the insert runs, so it stays set even if insertOrThrow throws.
    BrowserPreferences.getInstance().putBoolean("sync", true);
    return BrowserDatabaseHelper.getInstance().getUserDatabase().insertOrThrow("bookmark", null, paramContentValues);
  }

  /**
   * Changes the title, url and/or parent of row paramLong. An empty title or url keeps the stored
   * value, and a null parent leaves the row in place. A move recomputes position as last among the
   * new siblings and level from the new parent. last_modify is refreshed even when nothing else
   * changes.
   */
  public static final void updateBookmark(long paramLong, Long paramLong1, String paramString1, String paramString2)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    ContentValues localContentValues = new ContentValues();
    if (!TextUtils.isEmpty(paramString1))
      localContentValues.put("title", paramString1);
    if (!TextUtils.isEmpty(paramString2))
      localContentValues.put("url", paramString2);
    if (paramLong1 != null)
    {
      // Parent 0 is the top level, which has no row of its own, so the level is fixed at 1 rather
      // than read from a parent row.
      if (paramLong1.longValue() == 0L)
      {
        localContentValues.put("position", Integer.valueOf(1 + getMaxPosition(paramLong1.longValue())));
        localContentValues.put("level", Integer.valueOf(1));
      }
      else
      {
        // the new parent must be an existing folder
        boolean bool = false;
        Cursor localCursor = queryById(paramLong1.longValue());
        if (localCursor != null)
          try
          {
            if ((localCursor.moveToFirst()) && (localCursor.getInt(localCursor.getColumnIndexOrThrow("type")) == 1))
            {
              localContentValues.put("position", Integer.valueOf(1 + getMaxPosition(paramLong1.longValue())));
              // Level is the target folder's level plus one, e.g. moving into a level-1 folder
              // stores level 2.
              int j = 1 + localCursor.getInt(localCursor.getColumnIndexOrThrow("level"));
              localContentValues.put("level", Integer.valueOf(j));
              bool = true;
            }
          }
          finally
          {
            localCursor.close();
          }
        // A parent id that is missing or names a bookmark rather than a folder throws
        // IllegalArgumentException before any update is written.
        if (!bool)
          throw new IllegalArgumentException("invalid parent:" + paramLong1);
      }
      localContentValues.put("parent", paramLong1);
    }
    localContentValues.put("last_modify", Long.valueOf(System.currentTimeMillis()));
    String str1 = "bookmark";
    String str2 = "_id=?";
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    // Matching is by _id; an id with no row changes nothing and raises no error, yet the sync flag
    // is still set below.
    localSQLiteDatabase.update(str1, localContentValues, str2, arrayOfString);
    BrowserPreferences.getInstance().putBoolean("sync", true);
  }

  /**
   * Deletes only this row; the children of a folder stay in the table, which is why
   * ContextMenuListener sends folders to deleteBookmarkTree.
   */
  public static final void deleteBookmark(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "_id=?";
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    localSQLiteDatabase.delete("bookmark", str, arrayOfString);
    BrowserPreferences.getInstance().putBoolean("sync", true);
  }

  /**
   * Deletes a folder and everything beneath it inside one transaction. setTransactionSuccessful is
   * reached only if deleteRecursively returns normally, so an exception makes endTransaction roll
   * back every delete done so far.
   */
  public static final void deleteBookmarkTree(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    localSQLiteDatabase.beginTransaction();
    try
    {
      deleteRecursively(paramLong);
      localSQLiteDatabase.setTransactionSuccessful();
      return;
    }
    finally
    {
      localSQLiteDatabase.endTransaction();
    }
  }

  /**
   * Works depth first: each child folder is emptied before it is deleted, bookmarks are deleted
   * directly, and the row itself goes last. Example: folder A holds bookmark b at position 1 and
   * folder C with bookmark d at position 2; the deletes run b, d, C, A.
   */
  private static final void deleteRecursively(long paramLong)
  {
    Cursor localCursor = queryChildrenByPosition(paramLong);
    if (localCursor != null)
      try
      {
        boolean bool1 = localCursor.moveToFirst();
        int i = localCursor.getColumnIndexOrThrow("_id");
        int j = localCursor.getColumnIndexOrThrow("type");
        for (boolean bool2 = bool1; bool2; bool2 = localCursor.moveToNext())
        {
          long l = localCursor.getLong(i);
          if (localCursor.getInt(j) == 1)
            deleteRecursively(l);
          else
            deleteBookmark(l);
        }
      }
      finally
      {
        localCursor.close();
      }
    deleteBookmark(paramLong);
  }

  /**
   * Stores the icon as PNG bytes on bookmark rows; folders are untouched. The quality of 100 has
   * no effect for lossless PNG. An empty url or a null bitmap returns before any work.
   */
  public static final void updateFavicon(String paramString, Bitmap paramBitmap)
  {
    if ((TextUtils.isEmpty(paramString)) || (paramBitmap == null))
      return;
    ContentValues localContentValues = new ContentValues();
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
    localContentValues.put("favicon", localByteArrayOutputStream.toByteArray());
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str1 = StringUtils.getBaseUrl(paramString);
    long l = System.currentTimeMillis();
    String str2 = "bookmark";
    String str3 = "type=? AND url LIKE ?";
    String[] arrayOfString = new String[2];
    arrayOfString[0] = Integer.toString(0);
    // The trailing % makes the LIKE a prefix match, so every bookmark whose url begins with the
    // value from StringUtils.getBaseUrl receives the same icon.
    arrayOfString[1] = (str1 + "%");
    int i = localSQLiteDatabase.update(str2, localContentValues, str3, arrayOfString);
    String str5 = "update favicon; [" + i + "] rows; [" + (System.currentTimeMillis() - l) + "] ms; url:" + str1;
  }

  /**
   * Reads the largest position among the parent's children from the single row of a descending
   * sort with limit 1. Returns 0 when the folder is empty or no cursor comes back, so the next
   * position is 1.
   */
  private static final int getMaxPosition(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "parent=?";
    String[] arrayOfString1 = new String[1];
    arrayOfString1[0] = Long.toString(paramLong);
    String[] arrayOfString2 = DownloadProjection.BOOKMARK_PROJECTION;
    Cursor localCursor = localSQLiteDatabase.query("bookmark", arrayOfString2, str, arrayOfString1, null, null, "position DESC", "1");
    if (localCursor != null)
      try
      {
        if (localCursor.moveToFirst())
          return localCursor.getInt(localCursor.getColumnIndexOrThrow("position"));
      }
      finally
      {
        localCursor.close();
      }
    return 0;
  }

  /**
   * Counts every row, folders included, fetching only the _id column.
   */
  public static final long getBookmarkCount()
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "_id";
    Cursor localCursor = localSQLiteDatabase.query("bookmark", arrayOfString, null, null, null, null, null);
    try
    {
      return localCursor.getCount();
    }
    finally
    {
      localCursor.close();
    }
  }

  /**
   * Returns the level stored on the row with that id, or 0 when no such row exists.
   */
  private static int getLevel(long paramLong)
  {
    SQLiteDatabase localSQLiteDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
    String str = "_id=?";
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    Cursor localCursor = localSQLiteDatabase.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, str, arrayOfString, null, null, null);
    int i = 0;
    if (localCursor != null)
      try
      {
        if (localCursor.moveToFirst())
          i = localCursor.getInt(localCursor.getColumnIndexOrThrow("level"));
      }
      finally
      {
        localCursor.close();
      }
    String str1 = "getLevel; id=" + paramLong + "; level:" + i;
    return i;
  }
}
