/*
 * Pairs a WebView with a reference count that starts at zero. WebViewPool decrements the count on
 * release and destroys the view when it reaches zero.
 */
package com.mx.garralia;

import android.webkit.WebView;

final class WebViewEntry {
    final WebViewManager manager;
    
    WebView webView;
    int refCount;

    WebViewEntry(WebViewManager webViewManager, WebView webView) {
        manager = webViewManager;
        this.webView = webView;
        refCount = 0;
    }
}
