package com.mx.garralia.widget;

/** Fades the float button out once it has been left alone for a while. */
final class HideRunnable implements Runnable {
	final FloatButton button;

	HideRunnable(FloatButton button) {
		this.button = button;
	}

	@Override
	public final void run() {
		button.fadeOut();
	}
}
