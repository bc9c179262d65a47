/*
 * Runnable run when a client view finishes loading. It tells the view's tab callback the
 * full-screen flag, which is the negation of isActive, then runs the view's load-finish step, and
 * refreshes toolbar status only when the view is active.
 */
package com.mx.garralia;

final class ClientViewFinishTask implements Runnable {
	@Override
	public final void run() {
		BrowserTabCallback listener = view.getClientViewListener();
		view.getUrl();
		listener.onFullscreenChanged(!view.isActive());
		view.onLoadFinish();
		if (view.isActive()) {
			view.updateToolbarStatus();
		}
	}

	ClientViewFinishTask(MxBrowserClientView mxbrowserclientview) {
		view = mxbrowserclientview;
	}
	
	final MxBrowserClientView view;
}
