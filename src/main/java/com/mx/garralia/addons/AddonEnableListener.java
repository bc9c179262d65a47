/*
 * Click handler that enables one addon and toasts its label. If the addon has a main view entry
 * point, it also adds the addon to quick dial once. It then posts message 200 to the client view's
 * handler, as the disable and uninstall listeners also do.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.Toast;

import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.tablet.R;

final class AddonEnableListener implements View.OnClickListener {
	final AddonsAdapter owner;
	final Addon addon;
	
	AddonEnableListener(AddonsAdapter addonsAdapter, Addon value) {
		owner = addonsAdapter;
		addon = value;
	}

	@Override
	public final void onClick(View addonView) {
		AddonPackageMonitor.getInstance().setAddonEnabled(addon.getId(), true);
		Toast.makeText(owner.clientView.getActivity(), addon.getLabel() + owner.clientView.getActivity().getText(R.string.enabled),
				Toast.LENGTH_SHORT)
				.show();
		//如果有mainview，就自动添加到快拨上
		AddonExPoint entry = AddonHelper.findMainView(addon.getId());
		// The existsUrl check stops repeated enables from creating duplicate quick-dial entries,
		// and an addon without a main view is never added.
		if (entry != null && !QuickDialDao.existsUrl(addon.getId())) {
			long result = QuickDialDao.addQuickDialWithIcon(addon.getLabel(), addon.getId(), addon.getIcon());
			// A result of -1 is treated as a failed insert, so the success toast is shown only for
			// other results.
			if (result != -1) {
				Toast.makeText(owner.clientView.getActivity(), owner.clientView.getActivity().getText(R.string.quick_dial_add_success),
						Toast.LENGTH_SHORT).show();
			}
		}
		
		owner.clientView.handler.sendEmptyMessage(200);
	}

}
