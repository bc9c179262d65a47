/*
 * Click handler for the update button. If the client view reports an update for the addon, it
 * finds the matching product by package name and broadcasts a message-bar request to download it.
 * In every case it then runs the addon's main view entry point, if one exists.
 */
package com.mx.garralia.addons;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;

//更新
final class AddonUpdateListener implements View.OnClickListener {
	final AddonsAdapter owner;
	final Addon addon;
	
	AddonUpdateListener(AddonsAdapter addonsAdapter, Addon value) {
		owner = addonsAdapter;
		addon = value;
	}

	@Override
	public final void onClick(View addonView) {
		if (MxExistsAddonsClientView.hasUpdate(owner.clientView, addon)) {
			String downloadUrl = null;
			String downloadName = null;
			String addonId = addon.getId();
			// Products are matched to the addon id ignoring case, and the first match wins. With
			// no match, the url and filename stay null and the broadcast still goes out with them.
			for (int i = 0, size = owner.clientView.products.size(); i < size; i++) {
				if (!addonId.equalsIgnoreCase(owner.clientView.products.get(i).packageName))
					continue;
				// The product's download url can contain placeholders, which AppConfig expands
				// before the url is sent.
				downloadUrl =AppConfig.getInstance().replaceUrlPlaceholders(owner.clientView.products.get(i).downloadUrl);
				String versionName = owner.clientView.products.get(i).versionName;
				// For example, product "Reader" with version "2.1" gives the filename "Reader
				// 2.1", which also begins the message text.
				downloadName = owner.clientView.products.get(i).name + " " + versionName;
				break;
			}

			Intent intent = new Intent("com.mx.garralia.MX_MESSAGE_BAR");
			intent.putExtra("pending_action", "com.mx.garralia.DOWNLOAD");
			intent.putExtra("type", "broadcast");
			intent.putExtra("url", downloadUrl);
			intent.putExtra("filename", downloadName);
			intent.putExtra("cmdtext", owner.clientView.getResources().getString(R.string.icon_update));
			intent.putExtra("message", downloadName + owner.clientView.getResources().getString(R.string.addons_update_message));
			owner.clientView.getContext().sendBroadcast(intent);
		}

		// Runs whether or not an update was found, and always passes null params.
		AddonExPoint entry = AddonHelper.findMainView(addon.getId());
		if (entry != null) {
			entry.execute(owner.clientView.getActivity(), null);
		}

	}
}
