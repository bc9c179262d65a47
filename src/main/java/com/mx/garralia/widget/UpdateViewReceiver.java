package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The browser has loaded the reader data this widget asked for: show it. */
final class UpdateViewReceiver extends BroadcastReceiver {
	final MxWidgetView view;

	UpdateViewReceiver(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("com.sytadex.go.golauncherex.widgetid", -1) != view.mWidgetId) {
			return;
		}
		view.removeCallbacks(view.mUpdateRunnable);
		view.post(view.mUpdateRunnable);
	}
}
