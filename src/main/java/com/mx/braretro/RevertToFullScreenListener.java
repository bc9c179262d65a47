package com.mx.braretro;

import android.view.animation.Animation;

/** At the end of the slide up, leaves the content alone on the screen. */
final class RevertToFullScreenListener implements Animation.AnimationListener {
	final BrowserFrameLayout layout;

	RevertToFullScreenListener(BrowserFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		layout.toolbarFrame.clearAnimation();
		layout.contentFrame.clearAnimation();
		layout.setScreenState(0, false);
	}
}
