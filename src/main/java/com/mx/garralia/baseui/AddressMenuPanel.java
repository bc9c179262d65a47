/*
 * A context menu for the address panel; each item selection is forwarded, together with the owning
 * panel, to the static AddressPanel.onMenuItemSelected.
 */
package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;

final class AddressMenuPanel extends ContextMenuView {
    final AddressPanel panel;

    AddressMenuPanel(AddressPanel panel, ViewGroup parent, int menuResId) {
        super(parent, null, menuResId);
        this.panel = panel;
    }

    @Override
    protected void onItemSelected(MenuItem item) {
        AddressPanel.onMenuItemSelected(panel, item);
    }
}
