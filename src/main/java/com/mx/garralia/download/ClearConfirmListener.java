/*
 * On confirm, calls DownloadActivity.removeAllTasks with the checkbox state read at click time,
 * not when the listener was built, so ticking it after the dialog opens still counts.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;
   final CheckBox checkBox;

   ClearConfirmListener(DownloadActivity downloadActivity, CheckBox checkBox) {
      activity = downloadActivity;
      this.checkBox = checkBox;
   }

   @Override
   public final void onClick(DialogInterface dlg, int which) {
      DownloadActivity.removeAllTasks(activity, Boolean.valueOf(checkBox.isChecked()));
   }
}
