/*
 * WebView client for read-later pages. It records whether a load error occurred, and when the page
 * finishes it either queues the view for the addon's handler after 2 seconds or shows a failure
 * toast.
 */
package com.mx.garralia.addons;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

final class ReadLaterWebViewClient extends WebViewClient {
	final ReadLaterAddon owner;
	private  boolean hasError = false;
	
	ReadLaterWebViewClient(ReadLaterAddon addon) {
		owner = addon;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		hasError = true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	// load complete, hand the page over to the addon's custom class
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!hasError) {
			// The handler reads only msg.obj, so the what value 1 is not checked anywhere it is
			// handled.
			Message msg = owner.handler.obtainMessage(1, view);
			owner.handler.sendMessageDelayed(msg, 2000);
		} else {
			Toast.makeText(view.getContext(), R.string.readlater_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
