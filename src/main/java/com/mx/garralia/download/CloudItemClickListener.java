/*
 * Directory rows are ignored, and a file row's last path segment names the local copy under
 * AppConfig.cloudFileDir.
 */
package com.mx.garralia.download;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.filesync.FileEntry;

// Tapping a cloud file downloads it into the cloud folder; the task shows on the local tab.
final class CloudItemClickListener implements AdapterView.OnItemClickListener {
   final CloudDownloadsListView view;

   CloudItemClickListener(CloudDownloadsListView view) {
      this.view = view;
   }

   @Override
   public final void onItemClick(AdapterView parent, View v, int position, long id) {
      FileEntry entry = (FileEntry) parent.getItemAtPosition(position);
      if (entry.isDir) {
         return;
      }
      // '/docs/a.pdf' gives 'a.pdf'; a path with no slash makes lastIndexOf return -1, so the
      // whole path is used.
      String name = entry.path.substring(entry.path.lastIndexOf('/') + 1);
      // The screen switches to the local tab only when startCloudDownload returns 0.
      if (CloudTransferHelper.startCloudDownload(view.activity, entry.size, AppConfig.cloudFileDir + name, entry.path) == 0) {
         view.activity.showLocalPage();
      }
   }
}
