package com.mx.braretro;

/** Lays the frames out again once the bottom bar shows again. */
final class ShowBottomBarTask implements Runnable {
	final BrowserFrameLayout layout;

	/**
	 * Holds the layout so the task can be posted now and run on it later.
	 */
	ShowBottomBarTask(BrowserFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		layout.setScreenState(1, true);
	}
}
