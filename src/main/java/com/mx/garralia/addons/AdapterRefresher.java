/*
 * Runnable that tells the list view's adapter its data changed, so the rows redraw when it is
 * posted.
 */
package com.mx.garralia.addons;

final class AdapterRefresher implements Runnable
{
	final MxAddonsListClientView view;
	
	AdapterRefresher(MxAddonsListClientView view) {
		this.view = view;
	}
	
	@Override
	public final void run()
	{
		view.adapter.notifyDataSetChanged();
	}
}
