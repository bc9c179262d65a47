/*
 * Copies the dialog's text to the clipboard with the legacy text ClipboardManager, shows a
 * confirmation toast through the view, then dismisses the dialog it was built for.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.View;

import com.mx.garralia.tablet.R;

final class CopyTextClickListener implements View.OnClickListener {
    final MxWebClientView view;
    final String text;
    final AlertDialog dialog;
    
    CopyTextClickListener(MxWebClientView view, String text, AlertDialog dialog) {
        this.view = view;
        this.text = text;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        // "clipboard" is the Context.CLIPBOARD_SERVICE name.
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService("clipboard");
        clipboard.setText(this.text);
        
        view.showToastMessage(view.getContext().getString(R.string.copied_to_clipboard));

        this.dialog.dismiss();
    }
}
