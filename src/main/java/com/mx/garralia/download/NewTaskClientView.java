/*
 * Builds the new-download-task view. It inflates the task layout, picks a background according to
 * a preference flag and adds the layout as its only child.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.SkinManager;

final class NewTaskClientView extends MxClientView {
   final DownloadActivity activity;

   public NewTaskClientView(DownloadActivity downloadActivity, Context context, MxActivity activity) {
      super(context, activity);
      this.activity = downloadActivity;
      // Inflating with a null parent means the layout root's own layout parameters are not applied
      // when it is added.
      LinearLayout newTaskView = (LinearLayout) ((LayoutInflater) activity.getSystemService("layout_inflater"))
            .inflate(R.layout.download_new_task_view, null);
      // When favouriteMenu is set, the night drawable is loaded from this view's own resources.
      if (BrowserPreferences.getInstance().favouriteMenu) {
         BrowserUtils.setBackground(getResources(), R.drawable.list_bg_night, this);
      } else
      // if is not night mode
      {
         // Otherwise list_bg is mapped to the active skin's resource id and loaded from the skin's
         // resources, so the background follows the current skin.
         BrowserUtils.setBackground(SkinManager.getInstance().getResources(), SkinManager.getInstance().getResourceId(R.drawable.list_bg), this);
      }
      addView(newTaskView);
   }
}
