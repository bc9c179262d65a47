/*
 * Passes the web view's load progress, from 0 to 100, to the owning client view's
 * notifyUpdateProgress.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	final MxActivityClientView view;

	ProgressChromeClient(MxActivityClientView view) {
		super();
		this.view = view;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// this.view is the client view, while the bare name is the WebView parameter.
		this.view.notifyUpdateProgress(newProgress);
	}
}
