/*
 * Click handler for a MultiDirectionSlidingDrawer: it toggles the drawer, animated or not
 * according to animateOnClick, and does nothing while the drawer is locked.
 */
package com.mx.garralia.widget;

import android.view.View;

final class DrawerClickListener implements View.OnClickListener {

	final MultiDirectionSlidingDrawer drawer;

	private DrawerClickListener(MultiDirectionSlidingDrawer slidingDrawer) {
		drawer = slidingDrawer;
	}

	/**
	 * The byte argument is ignored; it only gives this package-visible constructor a signature
	 * distinct from the private one.
	 */
	DrawerClickListener(MultiDirectionSlidingDrawer slidingDrawer, byte marker) {
		this(slidingDrawer);
	}

	@Override
	public final void onClick(View view) {
		if (!drawer.locked)
			if (drawer.animateOnClick)
				drawer.animateToggle();
			else
				drawer.toggle();
	}
}
