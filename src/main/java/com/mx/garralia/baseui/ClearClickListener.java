/*
 * Clear button click: empties the address editor, since setText(null) leaves empty text, and
 * removes the panel icon.
 */
package com.mx.garralia.baseui;

import android.graphics.Bitmap;
import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final AddressPanel panel;

    ClearClickListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.addressEditor.getEditor().setText((CharSequence) null);
        panel.setIcon((Bitmap) null);
    }
}
