package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Channels or news of the reader changed: pick the widget's item again. */
final class ReaderChangeReceiver extends BroadcastReceiver {
	final MxWidgetView view;

	ReaderChangeReceiver(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		view.removeCallbacks(view.mUpdateRunnable);
		view.post(view.mUpdateRunnable);
	}
}
