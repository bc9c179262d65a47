/*
 * Click listener that forwards a command id and a stored view to a CommandHandler. The stored view
 * may differ from the view that was clicked.
 */
package com.mx.braretro;

import android.view.View;

final class CommandClickListener implements View.OnClickListener {
	final int commandId;
	final CommandHandler commandHandler;
	final View view;
	final int fallbackCommandId;
	
	CommandClickListener(int commandId, CommandHandler ch, View v, int fallbackCommandId) {
		this.commandId = commandId;
		this.commandHandler = ch;
		this.view = v;
		this.fallbackCommandId = fallbackCommandId;
	}

	@Override
	public final void onClick(View v) {
		// A commandId of 0 counts as unset, so the fallback id is sent instead. The handler's
		// boolean result is ignored.
		if (this.commandId!=0) {
			commandHandler.handleCommand(this.commandId, this.view);
		} else {
			commandHandler.handleCommand(this.fallbackCommandId, this.view);
		}
	}
}
