/*
 * Passes each page load progress value from the web view, from 0 to 100, to the fullscreen
 * activity's updateProgress.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final MxFullscreenWebviewActivity activity;
    
    ProgressChromeClient(MxFullscreenWebviewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        activity.updateProgress(newProgress);
    }
}
