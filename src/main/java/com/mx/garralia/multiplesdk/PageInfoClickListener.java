/*
 * Button listener on the page info dialog that clears the view's reference to it. When built with
 * the flag true, it returns to the SSL error dialog using the saved view, handler and error; with
 * false, it only clears the reference.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    final boolean showSslErrorOnClick;
    
    PageInfoClickListener(MxWebClientView view, boolean showSslErrorOnClick) {
        this.view = view;
        this.showSslErrorOnClick = showSslErrorOnClick;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        view.mPageInfoDialog = null;
        if (this.showSslErrorOnClick) {
            view.showSSLCertificateOnError(view.mSSLCertificateOnErrorView, 
                    view.mSSLCertificateOnErrorHandler, view.mSSLCertificateOnErrorError);            
        }
    }
}
