/*
 * A dialog click listener that holds the download activity and does nothing when it is clicked.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;

   CancelClickListener(DownloadActivity downloadActivity) {
      activity = downloadActivity;
   }

   /**
    * Ignores which button was pressed and takes no action.
    */
   @Override
   public final void onClick(DialogInterface dlg, int which) {
   }
}
