package com.mx.garralia.download;

// Asks the server about a typed URL (DownloadActivity.downloadUrl) off the UI thread, then queues the download.
final class UrlDownloadTask extends Thread {
   final DownloadActivity activity;
   final String url;

   UrlDownloadTask(DownloadActivity downloadActivity, String url) {
      activity = downloadActivity;
      this.url = url;
   }

   @Override
   public final void run() {
      activity.downloadUrl(url);
   }
}
