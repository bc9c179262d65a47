package com.mx.braretro;

import android.view.animation.Animation;

/** At the end of the slide back, puts the toolbar and the content at their normal places. */
final class RevertToNormalListener implements Animation.AnimationListener {
	final BrowserFrameLayout layout;

	RevertToNormalListener(BrowserFrameLayout layout) {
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
		layout.setScreenState(1, false);
	}
}
