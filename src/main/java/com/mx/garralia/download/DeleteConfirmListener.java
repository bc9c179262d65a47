/*
 * Confirms deletion of one download task: any click on the dialog deletes the task whose id was
 * captured when the listener was created.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;
   final long id;

   DeleteConfirmListener(DownloadActivity downloadActivity, long id) {
      activity = downloadActivity;
      this.id = id;

   }

   @Override
   public final void onClick(DialogInterface dlg, int which) {
      activity.deleteTask(id);

   }
}
