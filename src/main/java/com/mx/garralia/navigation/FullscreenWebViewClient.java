/*
 * Keeps every link navigation inside the fullscreen activity's own web view. Each overridden url
 * shows the activity's progress bar and is loaded into activity.webView.
 */
package com.mx.garralia.navigation;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullscreenWebViewClient extends WebViewClient {
    final MxFullscreenWebviewActivity activity;

    FullscreenWebViewClient(MxFullscreenWebviewActivity ac) {
        super();
        activity = ac;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("MxFullscreenWebview", "override url = " + url);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.webView.loadUrl(url);
        // Returning true cancels WebView's own handling, since the url was already passed to
        // loadUrl above.
        return true;
    }
}
