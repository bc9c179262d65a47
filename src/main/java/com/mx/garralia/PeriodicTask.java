/*
 * TimerTask that forwards each timer tick to the activity's onTimerTick, on the Timer's own thread
 * rather than the UI thread.
 */
package com.mx.garralia;

import java.util.TimerTask;

final class PeriodicTask extends TimerTask {
	@Override
	public final void run() {
		activity.onTimerTick();
	}

	PeriodicTask(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
