package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;

import com.mx.garralia.BrowserSettings;
import com.mx.garralia.account.AccountManager;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.BroadcastDispatcher;

public class BookmarkAutoSyncTask implements BroadcastDispatcher.BroadcastListener {
	private static BookmarkAutoSyncTask mInstance;

	private Context mContext;

	private BookmarkSync bookmarksync;

	private boolean mScheduledTask = false;

	private BookmarkAutoSyncTask(Context context) {
		mContext = context;
		BroadcastDispatcher.getInstance().registerBroadcastListener(
				"com.mx.service.SYNC_MXFAV", this);
		BroadcastDispatcher.getInstance().registerBroadcastListener(
				"com.mx.garralia.CONN_WIFI_ACTIVITY", this);
	}

	public static synchronized BookmarkAutoSyncTask getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BookmarkAutoSyncTask(context);
		}
		return mInstance;
	}

	public void scheduleTask() {
		if (!mScheduledTask) {
			BroadcastDispatcher.getInstance().setRepeatAlarmNotify("com.mx.service.SYNC_MXFAV",
					3600000L, 3600000L);
			mScheduledTask = true;
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Only a logged-in account can sync its bookmarks
		if (AccountManager.HAS_VERIFIED) {
			if (intent.getAction().equals(
					"com.mx.garralia.CONN_WIFI_ACTIVITY")) {

				if (BrowserSettings.getInstance().syncType == BrowserSettings.SyncType.Auto_WIFI) {
					bookmarksync = BookmarkSync.getInstance();
					bookmarksync.sync(mContext, true);
				}
			} else if (intent.getAction().equals("com.mx.service.SYNC_MXFAV")) {
				if (mContext != null) {
					int state = AppUtils.getNetworkState(mContext);
					BrowserSettings.SyncType type = BrowserSettings.getInstance().syncType;
					if (state != AppUtils.NETWORK_STATE_NOT_CONNECTED) {
						if (state == AppUtils.NETWORK_STATE_CONNECT_WITH_WIF
								&& type == BrowserSettings.SyncType.Auto_WIFI) {
							bookmarksync = BookmarkSync.getInstance();
							bookmarksync.sync(mContext, true);
						}
					}
				}
			}
		}
	}
}
