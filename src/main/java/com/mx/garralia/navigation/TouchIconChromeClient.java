/*
 * Chrome client bound to one quick-dial row id. Each touch-icon URL the page reports starts a
 * TouchIconDownloadTask, which stores the downloaded image on that row.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TouchIconChromeClient extends WebChromeClient
{

    final int quickDialId;

    TouchIconChromeClient(int i)
    {
        super();
        quickDialId = i;
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webview, String s, boolean flag)
    {
        TouchIconDownloadTask touchicondownloadtask = new TouchIconDownloadTask(this);
        String as[] = new String[1];
        as[0] = s;
        touchicondownloadtask.execute(as);
        super.onReceivedTouchIconUrl(webview, s, flag);
    }
}
