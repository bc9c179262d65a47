/*
 * When the certificate dialog is cancelled, clears the view's reference to it and opens the page
 * info dialog again, passing false.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertificateCancelListener implements DialogInterface.OnCancelListener {
    
    final MxWebClientView view;
    
    SslCertificateCancelListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        view.mSSLCertificateDialog = null;
        view.showPageInfo(false);
    }
}
