/*
 * Handles the negative button of the HTTP authentication dialog by cancelling the pending request
 * through its handler. It then clears the client view's stored dialog, handler and title, so the
 * finished request is no longer referenced.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthNegativeListener implements DialogInterface.OnClickListener
{
    final MxWebClientView clientView;

    final HttpAuthHandler authHandler;

    HttpAuthNegativeListener(MxWebClientView clientView, HttpAuthHandler authHandler)
    {
        this.clientView = clientView;
        this.authHandler = authHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        authHandler.cancel();
        this.clientView.mHttpAuthDialog = null;
        this.clientView.mHttpAuthHandler = null;
        this.clientView.mHttpAuthDialogTitle = null;
    }
}
