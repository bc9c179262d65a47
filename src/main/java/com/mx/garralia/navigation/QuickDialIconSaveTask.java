package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.UiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Task that downloads each requested quick-dial icon and stores its bytes in the icon column of
 * the matching mxquickdial row. After each stored icon it tells every registered listener to
 * refresh. A request whose icon fails to load is skipped without notifying anyone.
 */
public final class QuickDialIconSaveTask extends UiTask
{
  private ArrayList iconRequests = new ArrayList();
  private HashMap listeners;
  Handler handler2 = null;

  /**
   * The request list is kept by reference. The listener map is the same object QuickDialManager
   * holds, so listeners added after construction are notified too.
   */
  public QuickDialIconSaveTask(HashMap paramHashMap, ArrayList paramArrayList)
  {
    super(null, 8388626);
    this.listeners = paramHashMap;
    if (this.iconRequests.size() > 0)
      this.iconRequests.clear();
    this.iconRequests = paramArrayList;
  }

  // 下载图标并存入数据库，每存一个就通知监听者刷新
  @Override
  protected final void execute2()
  {
    int size = this.iconRequests.size();
    if (size > 0)
    {
      SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
      for (int i = 0; i < size; i++)
      {
        long id = ((QuickDialIconUpdate)this.iconRequests.get(i)).id;
        // A null drawable skips this request. A non-null result must be a BitmapDrawable for the
        // cast to succeed.
        BitmapDrawable drawable = (BitmapDrawable)BrowserUtils.loadDrawable(((QuickDialIconUpdate)this.iconRequests.get(i)).iconUrl);
        if (drawable != null)
        {
          byte[] iconBytes = BrowserUtils.bitmapToBytes(drawable.getBitmap());
          ContentValues values = new ContentValues();
          values.put("icon", iconBytes);
          // The update matches on _id, so a row deleted in the meantime simply changes nothing.
          database.update("mxquickdial", values, "_id = '" + id + "'", null);
          // Listeners are notified once per stored icon, so three stored icons refresh each
          // listener three times.
          for (String key : (Set<String>)this.listeners.keySet())
            ((QuickDialUpdateListener)this.listeners.get(key)).updateQuickDial();
        }
      }
    }
  }
}
