/*
 * Forwards each page title the WebView reports to the local client view's listener, passing that
 * view as the source.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LocalWebChromeClient extends WebChromeClient {
	final MxLocalWebClientView localView;

	LocalWebChromeClient(MxLocalWebClientView localView) {
		this.localView = localView;
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		localView.isActive();
		localView.getClientViewListener().onTitleChanged(localView, title);
	}
}
