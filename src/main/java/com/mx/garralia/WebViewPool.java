/*
 * Holds WebViewEntry records and tears down a WebView when its last reference is released. release
 * finds the entry by identity and decrements its count. At zero it removes the entry, clears its
 * settings through BrowserPreferences, detaches the download and long-click listeners, and
 * destroys the view.
 */
package com.mx.garralia;

import android.webkit.WebView;

import com.mx.garralia.preferences.BrowserPreferences;

import java.util.ArrayList;

final class WebViewPool {
    final WebViewManager manager;
    
    ArrayList pool;

    WebViewPool(WebViewManager webViewManager) {
        manager = webViewManager;
        pool = new ArrayList();
    }

    final void release(WebView webView) {
        WebViewEntry webViewEntry = null;
        int i = 0;
        while (i < pool.size()) {
            WebViewEntry entry = (WebViewEntry) pool.get(i);
            // Matches by reference, not equals, so only the very same WebView instance counts.
            if (entry.webView == webView) {
                webViewEntry = entry;
                break;
            }
            i++;
        }
        // Releasing a view this pool does not hold throws IllegalStateException.
        if (webViewEntry == null) {
            throw new IllegalStateException("this webview not obatain from webview pool");
        }
        // Each release undoes one reference. For example, a count of 2 needs two releases before
        // teardown.
        webViewEntry.refCount -= 1;
        if (webViewEntry.refCount == 0) {
            pool.remove(webViewEntry);
            BrowserPreferences preferences = BrowserPreferences.getInstance();
            // Settings are cleared only when getSettings returns a non-null value.
            if (webViewEntry.webView.getSettings() != null) {
            	preferences.clearSettings(webViewEntry.webView.getSettings());
            }
            webViewEntry.webView.setDownloadListener(null);
            webViewEntry.webView.setOnLongClickListener(null);
            webViewEntry.webView.destroy();
            // Nulling the field drops the entry's reference to the destroyed view.
            webViewEntry.webView = null;
        }
    }
}
