package com.mx.braretro;

/** Lays the frames out again once the keyboard has hidden the bottom bar. */
final class HideBottomBarTask implements Runnable {
	final BrowserFrameLayout layout;

	HideBottomBarTask(BrowserFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		layout.setScreenState(1, true);
	}
}
