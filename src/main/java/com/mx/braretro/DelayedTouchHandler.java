package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

/** Marks that a touch has been held long enough (message 3) for a drag to move the toolbars. */
final class DelayedTouchHandler extends Handler {
	final BrowserFrameLayout layout;

	DelayedTouchHandler(BrowserFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 3) {
			layout.touchTimeReached = true;
		}
	}
}
