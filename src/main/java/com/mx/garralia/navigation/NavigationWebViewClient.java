/*
 * WebView client used for thumbnail capture. A load error stops the view and removes its original
 * URL from the owner's pending URLs. A finished page schedules the thumbnail drawing one second
 * later on the owner's handler, using whichever bitmap holder setListener last stored.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class NavigationWebViewClient extends WebViewClient {
	final ThumbnailCapturer owner;
	BitmapHolder listener;
	
	NavigationWebViewClient(final ThumbnailCapturer ownerCapture){
		this.owner = ownerCapture;
	}
	 
	
	public final void setListener(
			final BitmapHolder bitmapHolder) {
		this.listener = bitmapHolder;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Returning false makes the WebView load every URL itself.
		return false;
	}
	
	@Override
	public final void onReceivedError(final WebView view, final int arg, final String s, final String failingUrl){
		view.stopLoading();
		this.owner.pendingUrls.remove(view.getOriginalUrl());
		if (this.owner.callback != null){
			Callback callback = this.owner.callback;
		}
	}
	
	@Override
	public final void onPageFinished(final WebView view, final String url){
		// Drawing waits 1000 ms after the page finishes. The runnable reads listener only when it
		// runs, so a setListener call made during the delay still takes effect.
		this.owner.handler.postDelayed(new PageFinishedRunnable(this, view), 1000L);
	}
}
