/*
 * Caches loaded labels and icons by activity class name and starts a load on each miss.
 */
package com.mx.garralia.clientviews;

import com.mx.braretro.TaskScheduler;

import java.util.HashMap;

public final class AppInfoCache {
	HashMap cache;
	final DesktopAPPClientView view;

	public AppInfoCache(DesktopAPPClientView desktopAPPClientView) {
		this.view = desktopAPPClientView;
		cache = new HashMap();
	}

	/**
	 * Returns null on a miss, including a key mapped to null. Each miss schedules its own task, so
	 * repeated calls before a load ends queue repeat loads. The handler is built with no looper
	 * argument, so it binds to the calling thread's looper.
	 */
	public final AppInfo getAppInfo(int position, String className) {
		if (cache.containsKey(className))
		{
			AppInfo info = (AppInfo) cache.get(className);
			if (info != null)
				return info;
		}
		final AppRefreshHandler caller = new AppRefreshHandler(this);
		TaskScheduler.getInstance().schedule(new AppLoadTask(this, caller, position, className, caller));

		return null;
	}
}
