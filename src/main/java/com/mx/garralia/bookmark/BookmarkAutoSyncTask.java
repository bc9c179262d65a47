/*
 * A single shared instance listens for two broadcast actions and starts a bookmark sync when
 * conditions allow. The constructor registers it with BroadcastManager for both actions, and
 * scheduleTask sets up an hourly repeating alarm that fires the sync action. Either action syncs
 * only when an account is logged in and the sync mode is Auto_WIFI. The alarm action also requires
 * a Wi-Fi connection.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.SyncMode;
import com.mx.melberio.AccountManager;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;

public class BookmarkAutoSyncTask implements ActionReceiver {
	private static BookmarkAutoSyncTask mInstance;

	private Context mContext;

	private BookmarkSync bookmarksync;

	private boolean mScheduledTask = false;

	private BookmarkAutoSyncTask(Context context) {
		mContext = context;
		BroadcastManager.getInstance().register(
				"com.mx.service.SYNC_MXFAV", this);
		BroadcastManager.getInstance().register(
				"com.mx.garralia.CONN_WIFI_ACTIVITY", this);
	}

	/**
	 * Only the context from the first call is kept; contexts passed in later calls are ignored.
	 */
	public static synchronized BookmarkAutoSyncTask getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BookmarkAutoSyncTask(context);
		}
		return mInstance;
	}

	/**
	 * mScheduledTask stops this instance from scheduling the alarm twice; both time values are
	 * 3600000 ms, one hour.
	 */
	public void scheduleTask() {
		if (!mScheduledTask) {
			BroadcastManager.getInstance().scheduleRepeatingAlarm("com.mx.service.SYNC_MXFAV",
					3600000L, 3600000L);
			mScheduledTask = true;
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Only a logged-in account can sync its bookmarks
		if (AccountManager.isLoggedIn()) {
			if (intent.getAction().equals(
					"com.mx.garralia.CONN_WIFI_ACTIVITY")) {

				// This action starts a sync without checking the network state, unlike the alarm
				// action below.
				if (BrowserPreferences.getInstance().syncMode == SyncMode.Auto_WIFI) {
					bookmarksync = BookmarkSync.getInstance();
					bookmarksync.sync(mContext, true);
				}
			} else if (intent.getAction().equals("com.mx.service.SYNC_MXFAV")) {
				if (mContext != null) {
					int state = AppUtils.getNetworkState(mContext);
					SyncMode type = BrowserPreferences.getInstance().syncMode;
					if (state != AppUtils.NETWORK_STATE_NOT_CONNECTED) {
						if (state == AppUtils.NETWORK_STATE_CONNECT_WITH_WIF
								&& type == SyncMode.Auto_WIFI) {
							bookmarksync = BookmarkSync.getInstance();
							bookmarksync.sync(mContext, true);
						}
					}
				}
			}
		}
	}
}
