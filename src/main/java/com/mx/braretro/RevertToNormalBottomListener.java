/*
 * Listener for the bottom bar's animation back to normal; its only action is to clear that
 * animation from the layout's bottom bar when it ends.
 */
package com.mx.braretro;

import android.view.animation.Animation;

/** Ends the bottom bar's part of the slide. */
final class RevertToNormalBottomListener implements Animation.AnimationListener {
	final BrowserFrameLayout layout;

	RevertToNormalBottomListener(BrowserFrameLayout layout) {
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
		// Clearing drops the ended animation from the bar, leaving it drawn where its layout puts
		// it.
		layout.bottomBar.clearAnimation();
	}
}
