/*
 * Handles taps on download list rows: completed downloads are opened, and other rows are located
 * by their id in the activity.
 */
package com.mx.garralia.download;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
   final DownloadActivity activity;

   ListItemClickListener(DownloadActivity downloadActivity) {
      activity = downloadActivity;

   }

   @Override
   public final void onItemClick(AdapterView parent, View v, int position, long id) {
      // The shared cursor is moved first so the status read below refers to the tapped row.
      activity.cursor.moveToPosition(position);
      activity.markVisible();

      if (DownloadStatus.isStatusSuccess(activity.cursor.getInt(activity.statusColumn))) {
         activity.openFile();
      } else {
         activity.findPositionById(id);
      }
   }
}
