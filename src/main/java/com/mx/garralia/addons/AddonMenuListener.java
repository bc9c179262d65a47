/*
 * Click handler that records its addon as the client view's selected addon, then opens the grid's
 * context menu, so the selection is set before the menu appears.
 */
package com.mx.garralia.addons;

import android.view.View;

final  class AddonMenuListener implements View.OnClickListener {
	final AddonsAdapter owner;
	final Addon addon;
	
	AddonMenuListener(AddonsAdapter addonsAdapter, Addon value) {
		owner = addonsAdapter;
		addon = value;
	}
	
	@Override
	public final void onClick(View addonView) {
		owner.clientView.selectedAddon = addon;
		
		owner.clientView.gridView.showContextMenu();
	}
	
	
}
