/*
 * Handles the continue button of the SSL warning dialog by telling the error handler to proceed,
 * so the page keeps loading despite the certificate error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslContinueListener implements DialogInterface.OnClickListener
{
    final MxWebViewClient webViewClient;

    final SslErrorHandler sslErrorHandler;

    SslContinueListener(MxWebViewClient webViewClient, SslErrorHandler sslErrorHandler)
    {
        this.webViewClient = webViewClient;
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        sslErrorHandler.proceed();
    }
}
