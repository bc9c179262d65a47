/*
 * An animation listener that does nothing on start or repeat and calls the float button's hide
 * when the animation ends.
 */
package com.mx.garralia.widget;

import android.view.animation.Animation;

/** Hides the float button when its fade-out ends. */
final class FadeOutListener implements Animation.AnimationListener {
	final FloatButton button;

	FadeOutListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		button.hide();
	}
}
