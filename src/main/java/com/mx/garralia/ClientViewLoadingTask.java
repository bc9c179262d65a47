/*
 * Runnable that reports a state change for the tab at index to the view's callback, passing true
 * when the view is not active.
 */
package com.mx.garralia;

final class ClientViewLoadingTask implements Runnable {
	@Override
	public final void run() {
		view.getClientViewListener().onTabStateChanged(index, !view.isActive());
	}

	ClientViewLoadingTask(MxBrowserClientView mxbrowserclientview, int i) {
		view = mxbrowserclientview;
		index = i;
	}

	final int index;
	final MxBrowserClientView view;
}
