/*
 * Singleton that, once init finds a signed-in user, can ask the tab server to remove all of this
 * device's tabs in one background POST.
 */
package com.mx.garralia.cloud.tabsync;

import android.content.Context;

import com.mx.bratania.HttpPoster;
import com.mx.calnovan.Logger;
import com.mx.melberio.AccountManager;
import com.mx.melberio.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云标签同步: 本设备的标签在标签服务器上的登记
 */
public final class TabSyncer {

	public static String syncUrl = "https://tabs.browser.example/";

	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static final TabSyncer instance = new TabSyncer();
	private Context context;
	private boolean ready = false;

	private TabSyncer() {
	}

	public static TabSyncer getInstance() {
		return instance;
	}

	public static String getSyncUrl() {
		return syncUrl;
	}

	public int init(Context context) {
		this.context = context;
		// Anonymous users get -1 and stay not ready, so removeAllTabs does nothing for them.
		if (AccountManager.isCurrentUserAnonymous()) {
			ready = false;
			return -1;
		}
		ready = true;
		return 0;
	}

	public void stop() {
		ready = false;
	}

	public void removeAllTabs(final boolean keepSync) {
		if (!ready) {
			return;
		}
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "remove_all");
			request.put("user_id", AccountManager.getCurrentUserId());
			request.put("key", AccountManager.getHashKey());
			request.put("app", AppConfig.appName);
			request.put("device", AppConfig.deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Set before the request goes out: false makes later calls no-ops until init runs again,
		// even if this request fails.
		ready = keepSync;
		// Runs on a new thread, so the caller never waits; the result is only logged and errors
		// are printed.
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = new HttpPoster().post(syncUrl, request.toString(), "application/json");
					Logger.d("TabSyncer", "removeAllTabs result=" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
