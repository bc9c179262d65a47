/*
 * Does nothing on click, so a dialog button given this listener gets only the dialog's default
 * handling; the view is unused.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    
    EmptyDialogListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
