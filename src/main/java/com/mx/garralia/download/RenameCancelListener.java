/*
 * Cancel button of the rename dialog: it sets the dialog's mShowing field back to true by
 * reflection before calling dismiss. If setting the field fails, the stack trace is printed and
 * dismiss still runs.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

final class RenameCancelListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;

   RenameCancelListener(DownloadActivity downloadActivity) {
      activity = downloadActivity;
   }

   @Override
   public final void onClick(DialogInterface dlg, int which) {
      // RenameFileClickListener may have marked the dialog as not showing to keep it open
      try {
         ReflectionUtils.setFieldValue(dlg.getClass().getSuperclass(), dlg, "mShowing", Boolean.valueOf(true));
      } catch (ReflectException e) {
         e.printStackTrace();
      }
      dlg.dismiss();
   }
}
