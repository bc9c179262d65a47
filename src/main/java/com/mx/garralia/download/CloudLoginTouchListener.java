/*
 * Handles touches on the cloud tab of the download screen. When an anonymous account presses it,
 * the listener shows a login prompt and consumes the touch. For a signed-in account, it resets the
 * new-cloud-file counter, preference flag and badge, then switches the activity to its cloud page.
 */
package com.mx.garralia.download;

import android.view.MotionEvent;
import android.view.View;

import com.mx.melberio.AccountManager;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

final class CloudLoginTouchListener implements View.OnTouchListener {
   final DownloadActivity activity;
   final View view;

   CloudLoginTouchListener(DownloadActivity downloadActivity, View view) {
      activity = downloadActivity;
      this.view = view;

   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      // Returning true stops further touch handling, so an anonymous account never reaches the
      // cloud page from here.
      if (event.getAction() == MotionEvent.ACTION_DOWN && AccountManager.getInstance().isCurrentUserAnonymous()) {
         CloudTransferHelper.showSyncPromptDialog(activity, R.string.cloud_disk_view_login_title, R.string.cloud_disk_view_login_prompt);
         return true;
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         // Clears the pressed state of the view given at construction, which need not be the
         // touched view v.
         view.setPressed(false);

         v.requestFocus();
         // The stored count, the preference flag and the badge are reset together so the new-file
         // indicator stays hidden everywhere.
         CloudTransferHelper.addNewCloudFileCount(activity.getApplication(), 0);
         activity.getApplication();
         BrowserPreferences.getInstance().putBoolean("cloud_show_new_icon", false);
         DownloadActivity.clearCloudNewBadge(activity);
         activity.showCloudPage();
      }
      // Signed-in presses and all other actions return false, so normal touch handling still runs.
      return false;
   }
}
