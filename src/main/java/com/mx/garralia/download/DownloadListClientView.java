/*
 * A client view whose single child is the cloud page panel, built by the download activity from
 * the given list of views.
 */
package com.mx.garralia.download;

import android.view.View;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

import java.util.ArrayList;

final class DownloadListClientView extends MxClientView {
   final DownloadActivity activity;

   public DownloadListClientView(DownloadActivity downloadActivity, MxActivity activity, ArrayList views) {
      super(activity);
      this.activity = downloadActivity;

      View panel = downloadActivity.createCloudPage(views);
      addView(panel);
   }
}
