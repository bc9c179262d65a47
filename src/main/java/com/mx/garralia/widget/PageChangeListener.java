/*
 * Callback that SlidableScreen.scrollToPage calls with the new page index, and only when the page
 * actually changes.
 */
package com.mx.garralia.widget;

public interface PageChangeListener {

	void onPageChanged(int page);
}
