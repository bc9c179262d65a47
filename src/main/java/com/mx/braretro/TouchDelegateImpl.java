package com.mx.braretro;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/** While a menu shows, a touch on the frame outside the menu closes it and goes no further. */
final class TouchDelegateImpl extends TouchDelegate {
	final MxMenuImpl menu;

	TouchDelegateImpl(MxMenuImpl menu, Rect bounds, View delegateView) {
		super(bounds, delegateView);
		this.menu = menu;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (menu.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN
				&& !menu.containsPoint((int) event.getX(), (int) event.getY())) {
			menu.hide();
			return true;
		}
		return false;
	}
}
