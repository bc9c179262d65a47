/*
 * Button counterpart of the cancel listener: it clears the view's certificate dialog reference and
 * opens the page info dialog again, passing false.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertificateClickListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    
    SslCertificateClickListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        view.mSSLCertificateDialog = null;
        view.showPageInfo(false);
    }
}
