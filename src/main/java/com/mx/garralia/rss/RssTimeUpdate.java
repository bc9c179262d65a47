/*
 * Singleton that triggers RSS refreshes. setupRssTimeUpdate stores the context and registers this
 * object with BroadcastManager for two connection actions and a periodic check action. It then
 * schedules that check as a repeating alarm. Any of the three actions calls
 * RssUpdateTask.updateRss with the context that delivered it.
 */
package com.mx.garralia.rss;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;

public class RssTimeUpdate implements ActionReceiver {

	private static final String LOG_TAG = "RssTimeUpdate";
	private static RssTimeUpdate sRssTimeUpdate = null;
	private Context mContext;

	RssTimeUpdate() {
	}

	public static RssTimeUpdate getInstance() {
		if (sRssTimeUpdate == null) {
			sRssTimeUpdate = new RssTimeUpdate();
		}
		return sRssTimeUpdate;
	}

	public void setupRssTimeUpdate(Context context) {
		mContext = context;
		BroadcastManager.getInstance().register(
				"com.mx.garralia.CONN_WIFI_ACTIVITY", this);
		BroadcastManager.getInstance().register(
				"com.mx.garralia.CONN_MOBILE_ACTIVITY", this);
		BroadcastManager.getInstance().register(
				"com.mx.service.CHECK_RSS_UPDATE", this);
		setupTaskSchedule();
	}

	/**
	 * 设置定时操作
	 */
	private void setupTaskSchedule() {
		// 1000 × 60 × 120 ms = 7,200,000 ms, which is two hours. The first alarm fires one full
		// interval after now, on the elapsedRealtime clock.
		long interval = 1000 * 60 * 120;
		long first = SystemClock.elapsedRealtime() + interval;

		BroadcastManager.getInstance().scheduleRepeatingAlarm(
				"com.mx.service.CHECK_RSS_UPDATE", first, interval);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.mx.garralia.CONN_WIFI_ACTIVITY")
				|| action.equals("com.mx.garralia.CONN_MOBILE_ACTIVITY")) {
			RssUpdateTask.updateRss(context);
		} else if (action.equals("com.mx.service.CHECK_RSS_UPDATE")) {
			RssUpdateTask.updateRss(context);

		}
	}

}
