/*
 * Receives a numeric command id together with a view and returns a boolean.
 */
package com.mx.braretro;

import android.view.View;

public interface CommandHandler {
	boolean handleCommand(int commandId, View view);
}
