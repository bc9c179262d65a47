package com.mx.braretro;

import android.os.Handler;

/**
 * A UiTask run in the background; it may be marked as one that must not be cancelled.
 */
public abstract class BackgroundTask extends UiTask {
	private boolean cancelable = true;

	public BackgroundTask(int what) {
		super(what);
	}

	public BackgroundTask(Handler handler, int what) {
		super(handler, what);
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public final boolean isCancelable() {
		return cancelable;
	}
}
