/*
 * When the page info dialog is cancelled, clears the view's reference to it. If the listener was
 * built with the flag set, it also reopens the SSL error dialog using the view, handler and error
 * that the view saved earlier.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCancelListener implements DialogInterface.OnCancelListener {
    final MxWebClientView view;
    final boolean showSslErrorOnDismiss;
    
    PageInfoCancelListener(MxWebClientView view, boolean showSslErrorOnDismiss) {
        this.view = view;
        this.showSslErrorOnDismiss = showSslErrorOnDismiss;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        view.mPageInfoDialog = null;
        if (this.showSslErrorOnDismiss) {
            view.showSSLCertificateOnError(view.mSSLCertificateOnErrorView, 
                    view.mSSLCertificateOnErrorHandler, view.mSSLCertificateOnErrorError);            
        }
    }
}
