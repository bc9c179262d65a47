/*
 * Cancel button of the cloud delete prompt: its handler is empty, so the file is left alone.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
   final CloudDownloadsListView view;

   CancelDeleteListener(CloudDownloadsListView view) {
      this.view = view;
   }

   @Override
   public final void onClick(DialogInterface dlg, int which) {
   }
}
