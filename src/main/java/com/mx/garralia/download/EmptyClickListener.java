package com.mx.garralia.download;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;

   EmptyClickListener(DownloadActivity downloadActivity) {
      activity = downloadActivity;
   }

   /**
    * No action: the button only lets the dialog close.
    */
   @Override
   public final void onClick(DialogInterface dlg, int which) {
   }
}
