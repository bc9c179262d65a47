/*
 * Idle handler run when the main message queue goes idle. It schedules a FeedbackTask, then runs
 * the activity's idle tasks, then the static startup tasks.
 */
package com.mx.garralia;

import android.os.MessageQueue;

import com.mx.garralia.background.FeedbackTask;
import com.mx.braretro.TaskScheduler;

final class StartupIdleHandler implements MessageQueue.IdleHandler {
	@Override
	public final boolean queueIdle() {
		TaskScheduler.getInstance().schedule(new FeedbackTask(activity));
		activity.performIdleTasks();
		MxBrowserActivity.scheduleStartupTasks();
		// Returning false removes this handler from the queue, so the work above runs only once.
		return false;
	}

	StartupIdleHandler(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
