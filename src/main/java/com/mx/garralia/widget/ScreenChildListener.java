/*
 * Callback that ScreenClickListener calls with the page that was showing when a page view was
 * clicked.
 */
package com.mx.garralia.widget;

public interface ScreenChildListener {

	void onScreenClick(int curScreen);
}
