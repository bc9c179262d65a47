/*
 * Runs when the delete dialog is confirmed for the task at the activity cursor's current row, so
 * the cursor must already be positioned on that task.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;

import com.mx.garralia.cloud.CloudTransferHelper;

final class DeleteTaskListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;
   final CheckBox checkBox;

   DeleteTaskListener(DownloadActivity downloadActivity, CheckBox checkBox) {
      activity = downloadActivity;
      this.checkBox = checkBox;

   }

   @Override
   public final void onClick(DialogInterface dlg, int which) {
      // 1:真正删除文件
      if (checkBox.isChecked()) {
         // The local file is removed only when the checkbox is ticked; the cloud task below is
         // cancelled either way.
         activity.deleteLocalFile();
      }
      // 2:云端停止上传
      int id = activity.cursor.getInt(activity.cursor.getColumnIndex("_id"));
      Uri uri = ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id);
      CloudTransferHelper.cancelTask(activity, uri, true);

      activity.downloadNotifier.notificationManager.cancel(id);
   }
}
