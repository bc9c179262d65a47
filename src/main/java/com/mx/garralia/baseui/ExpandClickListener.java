/*
 * Expand button click: shows the delete button, hides the read-mode button and makes the address
 * suggestions visible.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    final AddressPanel panel;

    ExpandClickListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.deleteButton.setVisibility(View.VISIBLE);
        panel.readModeButton.setVisibility(View.GONE);
        AddressPanel.setSuggestionsVisible(panel, true);
    }

};
