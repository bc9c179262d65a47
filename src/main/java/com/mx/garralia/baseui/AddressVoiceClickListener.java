/*
 * Voice button click: sends the fixed command id 32871 to the panel's listener with a null
 * argument.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class AddressVoiceClickListener implements View.OnClickListener {
    final AddressPanel panel;

    AddressVoiceClickListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.listener.handleCommand(32871, null);
    }
}
