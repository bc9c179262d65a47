/*
 * Sends every link clicked in the navigation web view to owner.openNewUrl with false and records
 * the url in statistics. Returning true stops the web view from loading the link itself.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.statistics.StatisticsManager;

final class WebNavigationClient extends WebViewClient {
    final MxWebNavigationView owner;

    WebNavigationClient(MxWebNavigationView _owner) {
        super();
        owner = _owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView wv, String url) {
        owner.openNewUrl(url, false);
        // userdata
        StatisticsManager.getInstance().recordWebCount(1, url);
        return true;
    }

}
