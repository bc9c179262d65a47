/*
 * Follows connectivity broadcasts to drive online-time reporting. Constructing it registers with
 * SyncScheduler, whose context must already be set.
 */
package com.mx.melberio;

import android.content.Intent;

import com.mx.calnovan.Logger;

final class StatusTask implements IntentListener {

	StatusTask() {
		register();
	}

	public final void register() {
		SyncScheduler.getInstance().register("android.net.conn.CONNECTIVITY_CHANGE", this);
	}

	@Override
	public final void onIntentReceived(Intent paramIntent) {
		boolean bool = paramIntent
				.getBooleanExtra("noConnectivity", false);
		if (bool) {
			OnlineStatus.hasConnectivity = false;
			Logger.error("AccountManager_OnlineTimeStatConnListener",
					"network has not been connected");
		} else {
			Logger.error("AccountManager_OnlineTimeStatConnListener",
					"network has been connected");
			// Only the first connect after a loss schedules an immediate report, and only while
			// offline. Repeated connect broadcasts do nothing.
			if (OnlineStatus.onlineStatus == 0
					&& !OnlineStatus.hasConnectivity) {
				OnlineStatus.hasConnectivity = true;
				AccountManager.getInstance().scheduleReport(0L);
			}
		}
	}
}
