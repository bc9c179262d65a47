/*
 * Web view client that loads every requested navigation in the held web view and reports it as
 * handled, so redirects stay in that view.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOverrideWebViewClient extends WebViewClient
{

    final WebView webView;

    UrlOverrideWebViewClient(WebView webview)
    {
        super();
        webView = webview;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        webView.loadUrl(s);
        return true;
    }
}
