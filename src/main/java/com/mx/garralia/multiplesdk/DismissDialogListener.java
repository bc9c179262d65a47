/*
 * Dialog button listener that only dismisses the dialog it is attached to; the stored view
 * reference is never read.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    
    DismissDialogListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
