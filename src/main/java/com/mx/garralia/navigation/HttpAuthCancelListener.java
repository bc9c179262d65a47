/*
 * Handles dismissal of the HTTP authentication dialog without a button press by cancelling the
 * pending request and clearing the activity's dialog, title and handler fields.
 */
package com.mx.garralia.navigation;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnCancelListener
{
	final MxFullscreenWebView4AppCenter center;
	final HttpAuthHandler handler;

	HttpAuthCancelListener(MxFullscreenWebView4AppCenter center, HttpAuthHandler handler)
	{
		this.center = center;
		this.handler = handler;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// The request is cancelled before the three fields are nulled together, so none of them
		// still refers to the finished request.
		this.handler.cancel();
		this.center.dialog = null;
		this.center.authTitle = null;
		this.center.authHandler = null;
	}
}
