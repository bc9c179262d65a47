/*
 * UI task scheduled by CloudSyncTaskRunner. When the cloud disk transfer singleton reports ready,
 * it removes all synced tabs with flag true and then resumes cloud transfers for the runner's
 * activity. When transfer is not ready, the task does nothing.
 */
package com.mx.garralia;

import android.os.Handler;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.braretro.UiTask;

final class CloudSyncTask extends UiTask {

	CloudSyncTask(CloudSyncTaskRunner cloudsynctaskrunner, Handler handler) {
		super(handler, 8388648);
		taskRunner = cloudsynctaskrunner;
	}

	@Override
	protected final void execute2() {
		if (CloudDiskTransfer.getInstance().isReady()) {
			TabSyncer.getInstance().removeAllTabs(true);
			CloudTransferHelper.resumeTasksIfSynced(taskRunner.activity);
		}
	}

	final CloudSyncTaskRunner taskRunner;
}
