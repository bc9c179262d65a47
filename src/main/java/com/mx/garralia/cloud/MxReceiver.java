/*
 * Handles system and app broadcasts: connectivity changes, boot completion, promotion notification
 * display and dismissal, and reader offline-download requests. On a connectivity change it works
 * out whether a network exists, broadcasts network, mobile or wifi state through BroadcastManager
 * and stores it in AppConfig.networkAvailable. It then reconnects or disconnects the cloud
 * directly when the app is in the foreground, or starts or stops MxService when it is not. While
 * connected it also uploads statistics, fetches promotions and starts a reader offline download if
 * none is running.
 */
package com.mx.garralia.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mx.melberio.AccountInfo;
import com.mx.calnovan.Logger;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.bookmark.BookmarkSync;
import com.mx.garralia.navigation.PromotionManager;
import com.mx.garralia.navigation.reader.ChannelManager;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.navigation.reader.ReaderPushItem;
import com.mx.garralia.navigation.reader.SectionUtils;
import com.mx.garralia.statistics.RssStatistics;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.BroadcastManager;

import org.json.JSONException;

public class MxReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isNetwork = false;
		boolean isWifi = false;
		boolean isForeground = false;

		String lsStr = null;
		lsStr = ";intent=" + intent + ";conext =" + context;
		Logger.verbose();

		// Assumes a non-null action; each branch compares it against one of the handled actions.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			isForeground = BrowserUtils.isAppForeground(context, context.getPackageName());

			// EXTRA_NO_CONNECTIVITY is true when there is no network, so the value is inverted
			// below; an intent without the extra counts as connected.
			isNetwork = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (isNetwork == false) {

				isNetwork = true;

			} else {

				isNetwork = false;
			}
			if (isNetwork) {
				BroadcastManager.getInstance().broadcast(new Intent("com.mx.action.network.enabled"));

				// Only mobile and wifi get their own broadcast; other network types get just the
				// general enabled broadcast.
				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				lsStr = "onReceive isNetwork="+isNetwork+";networkInfo="+networkInfo;
				Logger.info();
				if (networkInfo != null) {
					int type = networkInfo.getType();
					if (type == ConnectivityManager.TYPE_MOBILE) {
						BroadcastManager.getInstance().broadcast(new Intent("com.mx.action.mobile.enabled"));
					} else if (type == ConnectivityManager.TYPE_WIFI) {
						isWifi = true;
						BroadcastManager.getInstance().broadcast(new Intent("com.mx.action.wifi.enabled"));
					}
				}
			} else {
				BroadcastManager.getInstance().broadcast(new Intent("com.mx.action.network.disabled"));
			}
			// Stored before the foreground/background handling so later code sees the current
			// state.
			AppConfig.networkAvailable = isNetwork;
			
			lsStr = "CloudReceiver onReceive intent= " + intent + "isForeground=" + isForeground
					+ ";isNetwork=" + isNetwork + ";isWifi=" + isWifi + "mIsApplicationStarted="
					+ MxBrowser.isApplicationStarted;
			Logger.verbose();

			// In the foreground the cloud connection is handled directly,
			// in the background the service is started or stopped
			if (isForeground) {
				if (isNetwork) {// 网络可用时，重新连接云
					try {
						CloudManager.getInstance().connect(context.getApplicationContext());
						if (BrowserUtils.canSyncBookmarks(context)) {
							BookmarkSync.getInstance().sync(context, true);
						}
					} catch (NullPointerException ne) {
						ne.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {// 网络断开，中止链接云线程
					try {
						CloudManager.getInstance().disconnect(false);
					} catch (NullPointerException ne) {
						ne.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else {
				// In the background the cloud connection runs through MxService instead of direct
				// CloudManager calls.
				AccountInfo.getInstance();
				String loginString = AccountInfo.getLoginString(context);
				lsStr = "CloudReceiver-----loginString: " + loginString + ",browser is background!!!";
				Logger.verbose();
				TextUtils.isEmpty(loginString);
				try {
					if (isNetwork) {
						// startService can throw SecurityException, caught below so the rest of
						// onReceive still runs.
						context.startService(new Intent(context, MxService.class));
						
					} else {
						context.stopService(new Intent(context, MxService.class));
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			if (isNetwork) {
				try {
					// Statistics upload and promotion fetch share one try, so a failure in the
					// upload skips the promotion fetch.
					com.mx.garralia.statistics.StatisticsUploader.getInstance(context).upload(context);
					PromotionManager.getInstance(context).fetchPromotions(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Checking isDownloading first keeps a second offline download from starting; any
			// exception from it is ignored.
			if (isNetwork && !ChannelManager.getInstance(context).isDownloading()) {
				try {
					ChannelManager.getInstance(context).startOfflineDownload();
				} catch (Exception e) {

				}
			}
			
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// After boot, the reader auto-update schedule is set up again.
			SectionUtils.scheduleAutoUpdate(context);
		} else if (intent.getAction().equals("com.mx.garralia.action.promotions.notify")) {
			// Defaults to 0 when the intent has no id.
			int flag = intent.getIntExtra("id", 0);
			try {
				PromotionManager.getInstance(context).showNotification(context, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if ("com.mx.garralia.action.promotions.notify.delete".equals(intent.getAction())) {
			
			String source = intent.getStringExtra("source");
			String extra = intent.getStringExtra("extra");
			// The dismissal type passed with every rss_push record.
			String type = "1";

			if ("ad".equals(source)) {
				// ad notifications need no handling here
			} else if ("rss_push".equals(source)) {
				try {
					// extra is parsed as JSON; a parse failure is logged and no dismissal event is
					// recorded.
					ReaderPushItem node = new ReaderPushItem(extra, type);
					RssStatistics.getInstance().getRecord(node).addEvent(System.currentTimeMillis(), 5);
					RssStatistics.getInstance().save(node, true);
				} catch (JSONException e) {
					String errorMessage = e.getMessage() + "";
					Logger.error();
				}
			}
		} else if ("com.mx.garralia.action.rss.offlinedownload".equals(intent.getAction())) {
			try {
				// Preferences are reloaded first so ReaderConfig returns the stored strategy.
				com.mx.garralia.preferences.PreferencesManager.getInstance().reload(context);

				int preStrategy = ReaderConfig.getAutoUpdateStrategy();
				// Defaults to the previous strategy, so the schedule is rebuilt only when the
				// intent carries a different value.
				int curStrategy = intent.getIntExtra("reader_auto_update_strategy", preStrategy);

				if (preStrategy != curStrategy) {
					SectionUtils.scheduleAutoUpdate(context);
				}

				// Runs for every such intent, whether or not the strategy changed.
				ChannelManager.getInstance(context).startOfflineDownload();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
