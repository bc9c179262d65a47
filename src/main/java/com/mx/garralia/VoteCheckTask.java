/*
 * UI task that calls VoteDialogActivity.shouldShowVote and, when it returns true, starts
 * VoteDialogActivity from the activity reached through the NotifyHandlerTask that scheduled it.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;

import com.mx.braretro.UiTask;

final class VoteCheckTask extends UiTask {
	@Override
	protected final void execute2() {
		if (VoteDialogActivity.shouldShowVote(task.activity)) {
			Intent intent = new Intent(task.activity, VoteDialogActivity.class);
			task.activity.startActivity(intent);
		}
	}

	VoteCheckTask(NotifyHandlerTask notifyhandlertask, Handler handler) {
		super(handler, 8388635);
		task = notifyhandlertask;
	}

	final NotifyHandlerTask task;
}
