/*
 * Claims touches on the multi-window item, id 32866, by sending that id as a command and returning
 * true. Every other view, or a missing listener, returns false.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class PieMenuTouchHandler implements ViewTest {
	final FullScreenPanel controller;
	
	PieMenuTouchHandler(FullScreenPanel order) {
		this.controller = order;
	}

	// only the multi-window item reacts to the touch
	@Override
	public boolean test(View v) {
		if (controller.actionHandler != null) {
			if (32866 == v.getId()) {
				controller.actionHandler.onIndexChanged(v.getId());
				return true;
			}
		}
		return false;

	}
}
