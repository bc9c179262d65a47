/*
 * Scheduled UI task that copies each row of a given database's quickdial table into mxquickdial
 * through QuickDialDao.insertItem, keeping title, URL, source and position. For rows with source
 * 1, the icon URL is rebuilt on the icon server from the last path segment of the stored URL, so
 * a/b/c.png keeps only c.png. Rows with other sources keep their icon URL unchanged.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.DownloadProjection;
import com.mx.braretro.UiTask;

final class QuickDialRefreshTask extends UiTask
{

    final SQLiteDatabase database;

    QuickDialRefreshTask(SQLiteDatabase sqlitedatabase)
    {
        super(8388637);
        database = sqlitedatabase;
    }

    @Override
    protected final void execute2()
    {
        // An empty table skips the copy loop entirely.
        Cursor cursor = database.query("quickdial", DownloadProjection.QUICKDIAL_PROJECTION, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
            do
            {
                String s = cursor.getString(cursor.getColumnIndex("title"));
                String s1 = cursor.getString(cursor.getColumnIndex("url"));
                int i = cursor.getInt(cursor.getColumnIndex("source"));
                String s2 = cursor.getString(cursor.getColumnIndex("icon_url"));
                int j = cursor.getInt(cursor.getColumnIndex("position"));
                String s3;
                String as[];
                if (i == 1)
                {
                    // keep only the icon's file name and point it at the icon server
                    as = s2.split("\\/");
                    s3 = (new StringBuilder()).append("http://icons.example/webapp/quickdail/").append(as[-1 + as.length]).toString();
                } else
                {
                    s3 = s2;
                }
                // Each row is inserted at its old position, so insertItem first moves rows already
                // at or after that position up by one.
                QuickDialDao.insertItem(-1, s, s1, s3, null, i, j, true, "normal", null, 0);
            } while (cursor.moveToNext());
            cursor.close();
        }
    }
}
