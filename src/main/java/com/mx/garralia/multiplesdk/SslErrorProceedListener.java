/*
 * Button listener that clears the view's saved SSL error dialog, web view, handler and error. It
 * then hands the web view, handler and error it captured at construction to the view's
 * WebViewClient onReceivedSslError. The captured copies are needed because the view's saved fields
 * are already null by that call.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslErrorProceedListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    final WebView wv;
    final SslErrorHandler handler;
    final SslError error;
    
    SslErrorProceedListener(MxWebClientView view, WebView wv, SslErrorHandler handler, SslError error) {
        this.view = view;
        this.wv = wv;
        this.handler = handler;
        this.error = error;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        view.mSSLCertificateOnErrorDialog = null;
        view.mSSLCertificateOnErrorView = null;
        view.mSSLCertificateOnErrorHandler = null;
        view.mSSLCertificateOnErrorError = null;
        view.mWebViewClient.onReceivedSslError(this.wv, this.handler, this.error);
    }
}
