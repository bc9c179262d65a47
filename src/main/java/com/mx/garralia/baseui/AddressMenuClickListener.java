/*
 * Click handler for the address panel's menu button: asks the host to toggle its menu, and does
 * nothing while no host is set.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class AddressMenuClickListener implements View.OnClickListener {
    final AddressPanel panel;

    AddressMenuClickListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        AddressPanelHost callback = panel.getCallback();
        if (callback != null) {
            callback.toggleMenu();
        }
    }
}
