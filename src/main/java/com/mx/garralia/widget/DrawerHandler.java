/*
 * Message handler for a MultiDirectionSlidingDrawer. A message with code 1000 runs
 * MultiDirectionSlidingDrawer.doAnimation on the drawer, and every other code is ignored.
 */
package com.mx.garralia.widget;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {

	final MultiDirectionSlidingDrawer drawer;

	private DrawerHandler(MultiDirectionSlidingDrawer slidingDrawer) {
		drawer = slidingDrawer;
	}

	/**
	 * The byte argument is ignored and only separates this constructor from the private one.
	 */
	DrawerHandler(MultiDirectionSlidingDrawer slidingDrawer, byte marker) {
		this(slidingDrawer);
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1000:
			MultiDirectionSlidingDrawer.doAnimation(drawer);
			break;
		default:
			break;
		}
	}
}
