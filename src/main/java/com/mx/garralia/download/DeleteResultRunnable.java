/*
 * Finishes a cloud delete on screen: it closes the progress dialog if it is showing, shows the
 * message as a toast, and reloads the cloud page only when result is 0. It touches a dialog and a
 * Toast, so it must run on the UI thread.
 */
package com.mx.garralia.download;

import android.widget.Toast;

final class DeleteResultRunnable implements Runnable {
   final DeleteCloudFileCallback callback;
   final int result;
   final String message;

   DeleteResultRunnable(DeleteCloudFileCallback callback, int result, String message) {
      this.callback = callback;
      this.result = result;
      this.message = message;
   }

   @Override
   public final void run() {
      if (callback.progressDialog != null && callback.progressDialog.isShowing()) {
         callback.progressDialog.dismiss();
      }
      Toast.makeText(callback.listView.activity, message, Toast.LENGTH_SHORT).show();
      if (result == 0) {
         callback.listView.activity.showCloudPage();
      }
   }
}
