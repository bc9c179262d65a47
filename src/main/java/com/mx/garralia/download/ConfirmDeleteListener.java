/*
 * Confirm button of a cloud delete prompt: it keeps the entry chosen when the prompt was built and
 * passes it, with the list view, to CloudDownloadsListView.deleteCloudFile.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

import com.mx.garralia.cloud.filesync.FileEntry;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
   final CloudDownloadsListView view;
   final FileEntry entry;

   ConfirmDeleteListener(CloudDownloadsListView view, FileEntry entry) {
      this.view = view;
      this.entry = entry;
   }

   @Override
   public final void onClick(DialogInterface dlg, int which) {
      CloudDownloadsListView.deleteCloudFile(view, entry);
   }
}
