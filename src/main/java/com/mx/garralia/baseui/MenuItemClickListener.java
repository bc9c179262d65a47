/*
 * Handles taps on main menu grid cells: it reads the tapped item from adapter2, dismisses the
 * panel, forwards the item's command id to the listener if one is set, and logs it through
 * recordUiCommand with first argument 4.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.MenuItem;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final MainMenuPanel panel;

    MenuItemClickListener(MainMenuPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read before dismiss, whose onRefresh callback runs ahead of the command.
        MenuItem commandItem = (MenuItem) panel.adapter2.getItem(position);
        panel.dismiss();
        if (panel.listener != null) {
            panel.listener.onIndexChanged(commandItem.getCommandId());
        }
        // 记录Uicommand
        StatisticsManager.getInstance().recordUiCommand(4, commandItem.getCommandId());
    }
};
