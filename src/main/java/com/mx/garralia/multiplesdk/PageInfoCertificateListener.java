/*
 * Button listener on the page info dialog that first clears the view's reference to that dialog.
 * If the flag is set, it reopens the saved SSL error dialog; otherwise it shows the certificate
 * dialog, but only when the web view currently has a certificate.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCertificateListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    final boolean showSslErrorOnClick;
    
    PageInfoCertificateListener(MxWebClientView view, boolean showSslErrorOnClick) {
        this.view = view;
        this.showSslErrorOnClick = showSslErrorOnClick;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        view.mPageInfoDialog = null;
        if (showSslErrorOnClick) {
            view.showSSLCertificateOnError(view.mSSLCertificateOnErrorView, 
                    view.mSSLCertificateOnErrorHandler, view.mSSLCertificateOnErrorError);
        } else if (view.mWv.getCertificate() != null) {
            view.showSSLCertificate();
        }
    }
}
