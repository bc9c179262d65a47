/*
 * Behaves the same as ToolBarClickListener: each click calls handleCommand with the stored id and
 * null, then logs it through recordUiCommand with 3 and the id.
 */
package com.mx.braretro;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class ToolBarCommandListener implements View.OnClickListener {
    final MxToolBar toolBar;
    final CommandHandler commandHandler;
    final int commandId;

    ToolBarCommandListener(MxToolBar mxtoolbar, CommandHandler commandhandler, int i) {
        toolBar = mxtoolbar;
        commandHandler = commandhandler;
        commandId = i;
    }

    @Override
    public final void onClick(View view) {
        commandHandler.handleCommand(commandId, null);
        StatisticsManager.getInstance().recordUiCommand(3, commandId);
    }
}
