/*
 * Handles the negative button of the HTTP authentication dialog. It cancels the pending request
 * and clears the activity's dialog, title and handler fields, the same steps taken when the dialog
 * is cancelled.
 */
package com.mx.garralia.navigation;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthNegativeListener implements DialogInterface.OnClickListener
{
	final MxFullscreenWebView4AppCenter center;
	final HttpAuthHandler handler;

	HttpAuthNegativeListener(MxFullscreenWebView4AppCenter center, HttpAuthHandler handler)
	{
		this.center = center;
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.handler.cancel();
		this.center.dialog = null;
		this.center.authTitle = null;
		this.center.authHandler = null;
	}
}
