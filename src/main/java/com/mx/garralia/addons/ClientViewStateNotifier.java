/*
 * Runnable that reports the tab state at its index to the view's client listener, passing the
 * inverse of isActive.
 */
package com.mx.garralia.addons;

final class ClientViewStateNotifier implements Runnable
{
	final MxAddonsListClientView view;
	
	final int index;
	
	ClientViewStateNotifier(MxAddonsListClientView view, int index) {
		this.view = view;
		this.index = index;
	}
	
	@Override
	public final void run()
	{
		view.getClientViewListener().onTabStateChanged(index, !view.isActive());
	}
}
