package com.mx.braretro;

import android.os.Handler;
import android.os.Looper;

/** A handler of the main (UI) thread, to post work to it from anywhere. */
public final class UiThread extends Handler {
	private static UiThread instance = null;

	private UiThread() {
		super(Looper.getMainLooper());
	}

	public static synchronized UiThread getInstance() {
		if (instance == null) {
			instance = new UiThread();
		}
		return instance;
	}
}
