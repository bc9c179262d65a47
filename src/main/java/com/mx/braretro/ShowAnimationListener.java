package com.mx.braretro;

import android.view.animation.Animation;

/** The menu counts as fully shown once its show animation ends. */
final class ShowAnimationListener implements Animation.AnimationListener {
	final MxMenuImpl menu;

	ShowAnimationListener(MxMenuImpl menu) {
		this.menu = menu;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		menu.fullyShown = true;
	}
}
