/*
 * Frame layout that MultiWindowPanel uses both as the full-screen popup root and as the
 * bottom-docked holder of its content. It hides the panel on Back, on Menu key down, and on a
 * touch down that misses the content.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * MultiWindow窗口
 * 
 */
final class MultiWindowContainer extends FrameLayout {

	final MultiWindowPanel panel;

	Rect hitRect = new Rect();
	public MultiWindowContainer(MultiWindowPanel panel, Context context) {
		super(context);
		this.panel = panel;
	}

	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Back hides on any action, down or up, and is consumed either way.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.panel.hide();
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			panel.hide();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 点击非画布部分dismiss
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		String tag = "x=" + touchX + ";y=" + touchY;
		this.panel.container.getHitRect(hitRect);
		tag = "left=" + hitRect.left + ";right=" + hitRect.right + ";top=" + hitRect.top + ";bottom=" + hitRect.bottom;
		// Only a down is tested: outside the container, or inside it but outside the content view,
		// it hides the panel and the event is consumed; downs on the content and all other actions
		// get the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean outsideContainer = !hitRect.contains(touchX, touchY);
			if (outsideContainer) {
				panel.hide();
			} else {
				panel.contentView.getHitRect(hitRect);
				if (!hitRect.contains(touchX, touchY)) {
					panel.hide();
				} else {
					return super.onTouchEvent(event);
				}
			}
		} else {
			return super.onTouchEvent(event);
		}
		return true;
	}
}
