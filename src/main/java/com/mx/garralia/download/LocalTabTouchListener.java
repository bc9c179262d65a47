/*
 * On finger-down it clears the pressed look of the stored view, focuses the touched view and shows
 * the local page. Returning false leaves the event to normal handling.
 */
package com.mx.garralia.download;

import android.view.MotionEvent;
import android.view.View;

final class LocalTabTouchListener implements View.OnTouchListener {
   final DownloadActivity activity;
   final View view;

   LocalTabTouchListener(DownloadActivity downloadActivity, View view) {
      activity = downloadActivity;
      this.view = view;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         view.setPressed(false);
         v.requestFocus();
         activity.showLocalPage();
      }
      return false;
   }
}
