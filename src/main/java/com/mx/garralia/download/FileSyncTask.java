/*
 * A task that asks the cloud disk transfer to update with the given callback. When that call
 * returns non-zero and notifyOnFail is set, it shows a failure toast.
 */
package com.mx.garralia.download;

import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.braretro.UiTask;

final class FileSyncTask extends UiTask {
   final DownloadActivity activity;
   final FileSyncCallback callback;
   final boolean notifyOnFail;

   FileSyncTask(DownloadActivity downloadActivity, FileSyncCallback callback, boolean notifyOnFail) {
      super(8388653, false);
      activity = downloadActivity;
      this.callback = callback;
      this.notifyOnFail = notifyOnFail;
   }

   @Override
   protected final void execute2() {
      // The toast is posted through runOnUiThread, so it appears on the UI thread whichever thread
      // runs execute2.
      if (CloudDiskTransfer.getInstance().update(callback, this) != 0 && notifyOnFail)
         activity.runOnUiThread(new SyncFailRunnable(this));
   }
}
