package com.mx.garralia.widget;

import android.view.View;

/** A long press on a part of the GO widget goes to the widget itself, so the launcher can move it. */
final class WidgetLongClickListener implements View.OnLongClickListener {
	final MxWidgetView view;

	WidgetLongClickListener(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public boolean onLongClick(View v) {
		return view.performLongClick();
	}
}
