/*
 * Runs when the SSL warning dialog is dismissed without a button press, cancelling the handler so
 * the load stops, just as with the cancel button.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslErrorCancelListener implements DialogInterface.OnCancelListener
{
    final MxWebViewClient webViewClient;

    final SslErrorHandler sslErrorHandler;

    SslErrorCancelListener(MxWebViewClient webViewClient, SslErrorHandler sslErrorHandler)
    {
        this.webViewClient = webViewClient;
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        sslErrorHandler.cancel();
    }
}
