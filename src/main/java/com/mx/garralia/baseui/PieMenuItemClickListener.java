/*
 * Forwards a tapped pie item's view id as the command to the panel's listener, and does nothing
 * when no listener is set.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class PieMenuItemClickListener implements View.OnClickListener {
	final FullScreenPanel controller;
	
	PieMenuItemClickListener(FullScreenPanel panel) {
		controller = panel;
	}

	@Override
	public void onClick(View v) {
		if (controller.actionHandler != null) {
			controller.actionHandler.onIndexChanged(v.getId());
		}
	}
}
