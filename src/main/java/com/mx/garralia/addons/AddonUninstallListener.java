/*
 * Click handler that uninstalls its addon, reloads the addon registry after the uninstall, then
 * posts message 200 to the client view's handler.
 */
package com.mx.garralia.addons;

import android.view.View;

final class AddonUninstallListener implements View.OnClickListener {
	final AddonsAdapter owner;
	final Addon addon;
	
	AddonUninstallListener(AddonsAdapter addonsAdapter, Addon value) {
		owner = addonsAdapter;
		addon = value;
	}
	
	@Override
	public final void onClick(View addonView) {
		addon.uninstall();
		AddonRegistry.getInstance().reload();
		owner.clientView.handler.sendEmptyMessage(200);
	}
}
