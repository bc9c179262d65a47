/*
 * Steps the fullscreen web view back one page in its history, or closes the activity when there is
 * no earlier page to return to.
 */
package com.mx.garralia.navigation;

final class GoBackRunnable implements Runnable {
	final MxFullscreenWebView4AppCenter center;

	GoBackRunnable(MxFullscreenWebView4AppCenter center) {
		this.center = center;
	}

	@Override
	public final void run() {
		if (this.center.webView.canGoBack()) {
			this.center.webView.goBack();
		} else {
			this.center.finish();
		}
	}
}
