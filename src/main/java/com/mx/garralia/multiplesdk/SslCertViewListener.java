/*
 * Handles the view-certificate button of the SSL warning dialog by passing the WebView, handler
 * and error captured when the dialog was built to the client view's showSSLCertificateOnError. The
 * handler is neither continued nor cancelled here.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslCertViewListener implements DialogInterface.OnClickListener
{
    final MxWebViewClient webViewClient;

    final WebView webView;

    final SslErrorHandler sslErrorHandler;

    final SslError sslError;

    SslCertViewListener(MxWebViewClient webViewClient, WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
    {
        this.webViewClient = webViewClient;
        this.webView = webView;
        this.sslErrorHandler = sslErrorHandler;
        this.sslError = sslError;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.webViewClient.clientView.showSSLCertificateOnError(webView, sslErrorHandler, sslError);
    }
}
