/*
 * Tells the activity's list view that a focusable view is available, passing the list view itself
 * as that view.
 */
package com.mx.braretro;

final class FocusAvailableRunnable implements Runnable {
	final MxListActivity activity;
	
	FocusAvailableRunnable(MxListActivity a) {
		this.activity = a;
	}

	@Override
	public final void run() {
		this.activity.listView.focusableViewAvailable(this.activity.listView);
	}
}
