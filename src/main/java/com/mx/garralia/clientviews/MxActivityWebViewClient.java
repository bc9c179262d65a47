/*
 * Keeps link navigation inside the same web view and swaps failed loads for a bundled error page.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MxActivityWebViewClient extends WebViewClient {
	final MxActivityClientView view;

	MxActivityWebViewClient(MxActivityClientView view) {
		super();
		this.view = view;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Here view is the WebView parameter, not the field. about: URLs return false so the
		// WebView loads them itself.
		if (url.startsWith("about:")) return false;
		else
		{
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.loadUrl("file:///android_asset/404.html");
	}

}
