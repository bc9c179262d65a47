/*
 * When the certificate dialog is cancelled, clears the four fields the client view keeps for it
 * (dialog, WebView, handler and error), so the finished SSL request is no longer referenced.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertCancelListener implements DialogInterface.OnCancelListener
{

    final MxWebClientView clientView;

    SslCertCancelListener(MxWebClientView clientView)
    {
        this.clientView = clientView;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.clientView.mSSLCertificateOnErrorDialog = null;
        this.clientView.mSSLCertificateOnErrorView = null;
        this.clientView.mSSLCertificateOnErrorHandler = null;
        this.clientView.mSSLCertificateOnErrorError = null;
    }
}
