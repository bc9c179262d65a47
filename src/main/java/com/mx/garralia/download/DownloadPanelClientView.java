/*
 * A client view whose single child is the local downloads panel that the download activity builds.
 */
package com.mx.garralia.download;

import android.view.View;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class DownloadPanelClientView extends MxClientView {
   final DownloadActivity activity;

   public DownloadPanelClientView(DownloadActivity downloadActivity, MxActivity activity) {
      super(activity);
      this.activity = downloadActivity;
      View panel = downloadActivity.createLocalPage();
      addView(panel);
   }
}
