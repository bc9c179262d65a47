/*
 * Click handler that SlidableScreen.addPage puts on each page that is not an AdapterView. A click
 * passes the screen's currentPage to its ScreenChildListener, if one is set.
 */
package com.mx.garralia.widget;

import android.view.View;

final class ScreenClickListener implements View.OnClickListener {

	final SlidableScreen screen;

	ScreenClickListener(SlidableScreen slidableScreen) {
		screen = slidableScreen;
	}

	@Override
	public final void onClick(View view) {
		if (screen.screenListener != null) {
			ScreenChildListener childListener = screen.screenListener;
			int pageNo = screen.currentPage;
			childListener.onScreenClick(pageNo);
		}
	}
}
