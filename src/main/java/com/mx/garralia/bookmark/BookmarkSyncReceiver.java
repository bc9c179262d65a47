/*
 * Starts favorites sync from broadcasts. A single shared instance registers with BroadcastManager
 * for a scheduled-sync action and a wifi-connected action. Either action triggers FavoritesSync
 * only when an account is logged in and the sync mode is Auto_WIFI. The first Context passed to
 * getInstance is kept by the singleton, and later ones are ignored.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;

import com.mx.melberio.AccountManager;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.SyncMode;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;

public final class BookmarkSyncReceiver
  implements ActionReceiver
{
  private static BookmarkSyncReceiver instance;
  private FavoritesSync syncManager;
  /**
   * Guards the alarm scheduling in unregister, so each instance requests the repeating alarm at
   * most once.
   */
  private boolean registered = false;
  private Context context;

  private BookmarkSyncReceiver(Context paramContext)
  {
    this.context = paramContext;
    BroadcastManager.getInstance().register("com.mx.service.SYNC_MXFAV", this);
    BroadcastManager.getInstance().register("com.mx.garralia.CONN_WIFI_ACTIVITY", this);
  }

  public static synchronized BookmarkSyncReceiver getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new BookmarkSyncReceiver(paramContext);
    return instance;
  }

  public final void unregister()
  {
    if (!this.registered)
    {
      BroadcastManager.getInstance().scheduleRepeatingAlarm("com.mx.service.SYNC_MXFAV");
      this.registered = true;
    }
  }

  public final void onReceiveAction(Context paramContext, Intent paramIntent)
  {
    AccountManager.getInstance();
    if (!AccountManager.isLoggedIn())
      return;
    // A wifi-connected action starts sync at once, without checking the network type again.
    if (paramIntent.getAction().equals("com.mx.garralia.CONN_WIFI_ACTIVITY"))
    {
      if (BrowserPreferences.getInstance().syncMode == SyncMode.Auto_WIFI)
      {
        this.syncManager = FavoritesSync.getInstance();
        this.syncManager.startSync(this.context, true);
      }
      return;
    }
    // Other actions, and a receiver without a context, are ignored.
    if ((!paramIntent.getAction().equals("com.mx.service.SYNC_MXFAV")) || (this.context == null))
      return;
    // scheduled sync only runs over wifi when auto-sync on wifi is chosen
    int j = BrowserUtils.getNetworkType(this.context);
    SyncMode localSyncMode = BrowserPreferences.getInstance().syncMode;
    if ((j != BrowserUtils.NETWORK_NONE) && (j == BrowserUtils.NETWORK_WIFI) && (localSyncMode == SyncMode.Auto_WIFI))
    {
      this.syncManager = FavoritesSync.getInstance();
      this.syncManager.startSync(this.context, true);
    }
  }
}
