/*
 * Answers HTTP authentication challenges in the fullscreen web view. When the handler permits it,
 * it proceeds at once with credentials already saved in the WebView; otherwise it asks the
 * activity to show its login dialog.
 */
package com.mx.garralia.navigation;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HttpAuthWebViewClient extends WebViewClient
{
	final MxFullscreenWebView4AppCenter center;

	HttpAuthWebViewClient(MxFullscreenWebView4AppCenter center)
	{
		super();
		this.center = center;
	}

	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		String password = null;
		String[] credentials;
		String username;
		// Reuse stored credentials when allowed, otherwise ask the user
		if(handler.useHttpAuthUsernamePassword() && view != null
				&& (credentials = view.getHttpAuthUsernamePassword(host, realm)) != null
				&& credentials.length == 2)
		{
			// The saved entry is read as {username, password}; an array of any other length counts
			// as no saved credentials.
			username = credentials[0];
			password = credentials[1];
		}
		else
		{
			username = null;
		}
		// Both parts must be non-null to proceed, so a saved pair with a null password still falls
		// back to the dialog.
		if(username != null && password != null)
		{
			handler.proceed(username, password);
		}
		else
		{
			this.center.showHttpAuthDialog(handler, host, realm);
		}
	}
}
