/*
 * Forwards the page-load progress of a WebView to the owning app center activity.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AppCenterChromeClient extends WebChromeClient
{
  final MxAppCenterActivity activity;

  AppCenterChromeClient(MxAppCenterActivity mxAppCenterActivity)
  {
    this.activity = mxAppCenterActivity;
  }

  @Override
  public final void onProgressChanged(WebView webView, int paramInt)
  {
    new StringBuilder("newProgress=").append(paramInt).toString();
    // The progress value from WebChromeClient is passed on unchanged.
    this.activity.updateProgress(paramInt);
  }
}
