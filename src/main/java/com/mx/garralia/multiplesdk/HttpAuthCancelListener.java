/*
 * Responds to a dismissed HTTP authentication dialog by cancelling the pending request through its
 * handler. It then clears the dialog, handler and title fields that the client view keeps for that
 * dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnCancelListener
{
    final MxWebClientView clientView;

    final HttpAuthHandler authHandler;

    HttpAuthCancelListener(MxWebClientView clientView, HttpAuthHandler authHandler)
    {
        this.clientView = clientView;
        this.authHandler = authHandler;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        authHandler.cancel();
        this.clientView.mHttpAuthDialog = null;
        this.clientView.mHttpAuthHandler = null;
        this.clientView.mHttpAuthDialogTitle = null;
    }
}
