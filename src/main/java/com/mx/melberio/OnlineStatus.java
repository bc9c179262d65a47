/*
 * Timer task that reports online time through AccountManager. It keeps the outcome in static
 * fields shared with StatusTask and ReportTask.
 */
package com.mx.melberio;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimerTask;

import com.mx.calnovan.Logger;

/**
 * 在线时间统计任务
 */


class OnlineStatus extends TimerTask {
	public static long intervalMillis = 600000L;// 间隔600秒
	public static int onlineStatus = 0;
	private static int lastResult = -1;
	static boolean hasConnectivity = false;

	public static void reset() {
		onlineStatus = 0;
		lastResult = -1;
		hasConnectivity = false;
		intervalMillis = 600000L;
	}

	@Override
	public void run() {
		Logger
				.error("onlineTimeStatisticsTask",
						"Sent Online Time Statistics Request");
		// Without connectivity nothing is sent, and lastResult keeps its previous value.
		if (!hasConnectivity) {
			Logger.error("onlineTimeStatisticsTask", "has no connectivity");
			onlineStatus = 0;
			intervalMillis = 600000L;
		} else {

			try {
				URL url = new URL(AccountManager.getInstance()
						.getOnlineSetUrl());

				lastResult = AccountManager.reportOnlineTime(url);

				if (1 == lastResult) {
					if (onlineStatus == 0) {
						onlineStatus = 1;
					}
				} else {
					onlineStatus = 0;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False after reset, since lastResult is -1 until a report completes. True only with
	 * connectivity and a last result of 0, 1 or 6.
	 */
	static boolean shouldReschedule() {
		return hasConnectivity
				&& (0 == lastResult
						|| 1 == lastResult || 6 == lastResult);

	}
}
