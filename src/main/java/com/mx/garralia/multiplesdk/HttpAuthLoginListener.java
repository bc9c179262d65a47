/*
 * Handles the login button of the HTTP authentication dialog by sending the typed credentials to
 * the waiting request and then clearing the client view's dialog, handler and title fields.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthLoginListener implements DialogInterface.OnClickListener
{
    final MxWebClientView clientView;

    final EditText usernameField;

    final EditText passwordField;

    final String host;

    final String realm;

    final HttpAuthHandler authHandler;

    HttpAuthLoginListener(MxWebClientView clientView, EditText usernameField, EditText passwordField, String host, String realm, HttpAuthHandler authHandler)
    {
        this.clientView = clientView;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.host = host;
        this.realm = realm;
        this.authHandler = authHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Both fields are read when the button is clicked, so an empty field gives an empty string
        // rather than null, and that string is still sent.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // The credentials are saved in the WebView for this host and realm only when a WebView
        // exists. onReceivedHttpAuthRequest can read them back later and answer without a dialog.
        if (clientView.mWv != null)
        {
            clientView.mWv.setHttpAuthUsernamePassword(host, realm, username, password);
        }
        authHandler.proceed(username, password);
        clientView.mHttpAuthDialog = null;
        clientView.mHttpAuthHandler = null;
        clientView.mHttpAuthDialogTitle = null;
    }
}
