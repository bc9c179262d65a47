/*
 * On focus changes in the address panel, hides the delete button when focus is lost and reports
 * each change to the host, if one is set.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class AddressFocusListener implements View.OnFocusChangeListener {
    final AddressPanel panel;

    AddressFocusListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            panel.deleteButton.setVisibility(View.GONE);
        }
        AddressPanelHost callback = panel.getCallback();
        if (callback != null) {
            callback.onFocusChanged(hasFocus);
        }
    }
};
