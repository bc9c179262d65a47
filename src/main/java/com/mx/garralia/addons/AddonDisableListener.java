/*
 * Click handler that disables one addon, shows a toast of its label plus a localized suffix,
 * removes its quick-dial entry, then posts message 200 to the client view's handler.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.Toast;

import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.tablet.R;

final class AddonDisableListener implements View.OnClickListener {
	final AddonsAdapter owner;
	final Addon addon;
	
	AddonDisableListener(AddonsAdapter addonsAdapter, Addon value) {
		owner = addonsAdapter;
		addon = value;
	}
	
	@Override
	public final void onClick(View addonView) {
		String addonId = addon.getId();
		AddonPackageMonitor.getInstance().setAddonEnabled(addon.getId(), false);
		Toast.makeText(owner.clientView.getActivity(), addon.getLabel() + owner.clientView.getActivity().getText(R.string.disabled),
				Toast.LENGTH_SHORT)
				.show();
		
		// Quick-dial entries for addons store the addon id as their url, which matches what the
		// enable listener adds.
		QuickDialDao.deleteByUrl(addonId);
		owner.clientView.handler.sendEmptyMessage(200);
	}
}
