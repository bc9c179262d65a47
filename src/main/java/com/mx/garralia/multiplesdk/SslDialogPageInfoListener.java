/*
 * Button on the SSL error dialog that drops the view's reference to that dialog, then opens the
 * page info dialog, passing true.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslDialogPageInfoListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    
    SslDialogPageInfoListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        view.mSSLCertificateOnErrorDialog = null;
        view.showPageInfo(true);
    }
}
