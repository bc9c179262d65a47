/*
 * A context menu attached to the address panel: each selected item's command id goes to the
 * panel's listener with a null argument, then is logged through recordUiCommand with the fixed
 * first argument 17.
 */
package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;

final class AddressCommandPanel extends ContextMenuView {
    final AddressPanel panel;

    AddressCommandPanel(AddressPanel panel, ViewGroup parent, int menuResId) {
        super(parent, null, menuResId);
        this.panel = panel;
    }

    @Override
    protected void onItemSelected(MenuItem item) {
        panel.listener.handleCommand(item.getCommandId(), null);
        // 统计资料为菜单操作
        StatisticsManager.getInstance().recordUiCommand(17, item.getCommandId());
    }

}
