/*
 * Handles the cancel button of the SSL warning dialog by cancelling the error handler, which stops
 * loading the page that raised the error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslErrorNegativeListener implements DialogInterface.OnClickListener
{
    final MxWebViewClient webViewClient;

    final SslErrorHandler sslErrorHandler;

    SslErrorNegativeListener(MxWebViewClient webViewClient, SslErrorHandler sslErrorHandler)
    {
        this.webViewClient = webViewClient;
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        sslErrorHandler.cancel();
    }
}
