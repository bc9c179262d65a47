/*
 * Handles the message that SlidableScreen.scrollToPage posts for when its scroll animation should
 * be over. Code 0x100 carries the old page in arg1, and if a ScreenChangeListener is set, its
 * afterScreenChanged is called; other codes are ignored.
 */
package com.mx.garralia.widget;

import android.os.Handler;
import android.os.Message;

final class ScreenHandler extends Handler {

	final SlidableScreen screen;

	ScreenHandler(SlidableScreen slidableScreen) {
		screen = slidableScreen;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0x100:
			// Removing the other queued 0x100 messages means a burst of scrolls ends in a single
			// afterScreenChanged call, made by whichever message comes due first.
			removeMessages(0x100);
			int oldPage = message.arg1;
			if (screen.pageChangeListener != null && oldPage != screen.currentPage) {
				PageChangeListener pageChangeListener = screen.pageChangeListener;
			}
			if (screen.screenChangeListener != null) {
				screen.screenChangeListener.afterScreenChanged();
			}
			break;
		default:
			break;
		}
	}
}
