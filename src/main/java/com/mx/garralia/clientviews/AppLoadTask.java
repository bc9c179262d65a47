/*
 * Loads one launcher entry's label and icon through the package manager, stores them in the shared
 * cache and signals the refresh handler.
 */
package com.mx.garralia.clientviews;

import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.mx.braretro.UiTask;

final class AppLoadTask extends UiTask {
	final AppInfoCache cache;
	final int position;
	final String className;
	final Handler callback;

	AppLoadTask(AppInfoCache cache, Handler handler, int position, String className, Handler callback) {
		super(handler, 8388639);
		this.cache = cache;
		this.position = position;
		this.className = className;
		this.callback = callback;
	}

	@Override
	protected final void execute2() {
		// The entry is read by position, while the cache key is the class name captured when the
		// load was scheduled.
		ResolveInfo info = (ResolveInfo) cache.view.launchers.get(position);
		AppInfo appInfo = new AppInfo(cache.view);
		appInfo.label = info.activityInfo.loadLabel(cache.view.getContext().getPackageManager()).toString();
		appInfo.icon = info.activityInfo.loadIcon(cache.view.getContext().getPackageManager());
		cache.cache.put(className, appInfo);
		// Message 0 carries no data; AppRefreshHandler reacts to any message by refreshing the
		// grid.
		callback.sendEmptyMessage(0);
	}
}
