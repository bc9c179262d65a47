/*
 * Handles a tap on an installed add-on. It stores the tapped Addon as the view's selected add-on,
 * then runs that add-on's main_view entry, if one exists, with no extra data.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.Adapter;

final class ExistsAddonClickListener implements
		android.widget.AdapterView.OnItemClickListener
{
	final MxExistsAddonsClientView view;

	ExistsAddonClickListener(MxExistsAddonsClientView view)
	{
		super();
		this.view = view;
	}

	@Override
	public final void onItemClick(android.widget.AdapterView parent,
			View view, int position, long id)
	{
		Adapter adapt = parent.getAdapter();
		// Set even when there is no main view, so the selection always follows the last tap.
		this.view.selectedAddon = (Addon) adapt.getItem(position);
		AddonExPoint entry = AddonHelper.findMainView(this.view.selectedAddon
				.getId());
		if (entry != null)
		{
			entry.execute(this.view.getContext(), null);
		}
	}

}
