/*
 * Runnable that, each time it runs, schedules a new CloudSyncTask on the shared TaskScheduler,
 * bound to the activity's notify handler.
 */
package com.mx.garralia;

import com.mx.braretro.TaskScheduler;

final class CloudSyncTaskRunner implements Runnable {
	@Override
	public final void run() {
		TaskScheduler.getInstance().schedule(new CloudSyncTask(this, activity.getNotifyHandler()));
	}

	CloudSyncTaskRunner(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
