/*
 * Refreshes the launcher grid when a load task finishes. The message content is ignored, so every
 * message triggers notifyDataSetChanged and a new pass of getView.
 */
package com.mx.garralia.clientviews;

import android.os.Handler;
import android.os.Message;

final class AppRefreshHandler extends Handler {
	final AppInfoCache cache;

	AppRefreshHandler(AppInfoCache cache) {
		super();
		this.cache = cache;
	}

	@Override
	public final void handleMessage(Message message) {
		cache.view.adapter.notifyDataSetChanged();
	}
}
