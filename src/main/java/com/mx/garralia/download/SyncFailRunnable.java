/*
 * Shows a short toast on the sync task's activity reporting that the cloud sync failed.
 */
package com.mx.garralia.download;

import android.widget.Toast;

import com.mx.garralia.tablet.R;

final class SyncFailRunnable implements Runnable {
   final FileSyncTask task;

   SyncFailRunnable(FileSyncTask task) {
      this.task = task;

   }

   @Override
   public final void run() {
      Toast.makeText(task.activity, R.string.download_sync_cloud_fail, Toast.LENGTH_SHORT).show();
   }
}
