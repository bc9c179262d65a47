/*
 * Submits the credentials typed into the HTTP authentication dialog. It saves them in the WebView
 * under this host and realm, resumes the waiting request with them, and then clears the activity's
 * dialog, title and handler fields.
 */
package com.mx.garralia.navigation;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthLoginListener implements DialogInterface.OnClickListener
{
	final MxFullscreenWebView4AppCenter center;
	final EditText usernameInput;
	final EditText passwordInput;
	final String host;
	final String realm;
	final HttpAuthHandler handler;

	HttpAuthLoginListener(MxFullscreenWebView4AppCenter center, EditText usernameInput, EditText passwordInput, String host, String realm, HttpAuthHandler handler)
	{
		this.center = center;
		this.usernameInput = usernameInput;
		this.passwordInput = passwordInput;
		this.host = host;
		this.realm = realm;
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String username = this.usernameInput.getText().toString();
		String password = this.passwordInput.getText().toString();
		// Saving is skipped when the web view is gone, but the handler still proceeds, so the
		// request is not left waiting.
		if(this.center.webView != null)
		{
			// HttpAuthWebViewClient reads these saved credentials on the next challenge for the
			// same host and realm. When the handler allows reuse, it proceeds without showing the
			// dialog.
			this.center.webView.setHttpAuthUsernamePassword(this.host, this.realm, username, password);
		}

		this.handler.proceed(username, password);
		this.center.dialog = null;
		this.center.authTitle = null;
		this.center.authHandler = null;
	}
}
