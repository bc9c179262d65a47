package com.mx.garralia.widget;

import android.os.Handler;

/** The GO widget's handler on the main thread. */
final class WidgetHandler extends Handler {
	final MxWidgetView view;

	WidgetHandler(MxWidgetView view) {
		this.view = view;
	}
}
