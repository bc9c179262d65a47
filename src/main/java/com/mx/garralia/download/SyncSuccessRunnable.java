/*
 * Closes the activity's sync dialog and shows a success toast, but only when that dialog exists
 * and is still showing.
 */
package com.mx.garralia.download;

import android.widget.Toast;

import com.mx.garralia.tablet.R;

final class SyncSuccessRunnable implements Runnable {
   final CloudSyncCallback task;

   SyncSuccessRunnable(CloudSyncCallback task) {
      this.task = task;

   }

   @Override
   public final void run() {
      // The toast sits inside this check, so no success message appears once the dialog is null or
      // already closed.
      if (task.activity.syncDialog != null && task.activity.syncDialog.isShowing()) {
         task.activity.syncDialog.dismiss();
         Toast.makeText(task.activity, R.string.download_sync_cloud_success, Toast.LENGTH_SHORT).show();
      }
   }
}
