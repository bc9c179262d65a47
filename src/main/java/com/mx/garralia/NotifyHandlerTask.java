/*
 * Runnable that schedules a VoteCheckTask on the shared TaskScheduler, bound to the activity's
 * notify handler; the task later reaches the activity through this object.
 */
package com.mx.garralia;

import com.mx.braretro.TaskScheduler;

final class NotifyHandlerTask implements Runnable {
	@Override
	public final void run() {
		TaskScheduler.getInstance().schedule(new VoteCheckTask(this, activity.getNotifyHandler()));
	}

	NotifyHandlerTask(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
