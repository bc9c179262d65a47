/*
 * Deferred task that, when run, passes the capturer, the finished WebView and the client's current
 * bitmap holder to ThumbnailCapturer.drawThumbnail.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;

 final class PageFinishedRunnable implements Runnable
{
  final WebView view;
  final NavigationWebViewClient owner;

  PageFinishedRunnable(NavigationWebViewClient navigationWebViewClient, WebView view)
  {
    this.owner = navigationWebViewClient;
    this.view = view;
  }

  @Override
  public final void run()
  {
    ThumbnailCapturer.drawThumbnail(this.owner.owner, this.view, this.owner.listener);
  }
}
