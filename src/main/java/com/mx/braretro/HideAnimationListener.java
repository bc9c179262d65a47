/*
 * Listens to the menu's hide animation; when it ends, it clears the menu's showing flag and
 * detaches both the container and the menu view.
 */
package com.mx.braretro;

import android.view.animation.Animation;

/** Takes the menu off the frame once its hide animation ends. */
final class HideAnimationListener implements Animation.AnimationListener {
	final MxMenuImpl menu;

	HideAnimationListener(MxMenuImpl menu) {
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
		menu.showing = false;
		menu.fullyShown = true;
		// The container leaves its parent first, then the menu view leaves the container, so the
		// menu view ends with no parent, as Android requires before it can be added to a view
		// group again.
		menu.parent.removeView(menu.container);
		menu.container.removeView(menu.menuView);
	}
}
