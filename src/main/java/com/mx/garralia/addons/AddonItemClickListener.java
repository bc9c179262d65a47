/*
 * Handles a tap on a row of the add-on list. It maps the list position past the header views, then
 * looks up the installed add-on by package name. If the installed add-on is at least as new as the
 * listed one, it runs a default command on the activity; otherwise it starts installing the listed
 * entry.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

final class AddonItemClickListener implements AdapterView.OnItemClickListener
{
	final MxAddonsListClientView view;
	
	AddonItemClickListener(MxAddonsListClientView view) {
		this.view = view;
	}
	@Override
	public final void onItemClick(AdapterView parent, View convertView,
			int position, long id)
	{
		// Position counts header rows: with one header, position 3 is adapter row 2.
		int myposition = position - view.appList.getHeaderViewsCount();
		if (myposition < 0 || myposition >= view.adapter.getCount())
			return;
		AddonInfo appInfo = (AddonInfo) convertView.getTag();
		int currentInstalledVersion = -1;
		Addon addon = AddonRegistry.getInstance().findAddon(appInfo.packageName);
		if (addon!=null)
			currentInstalledVersion = addon.getVersionCode();
		// -1 means not installed, so only an installed add-on whose version is at or above the
		// listed one takes this branch.
		if (currentInstalledVersion >= 0 && currentInstalledVersion >= appInfo.versionCode) {
			view.getActivity().handleDefaultCommand(32836, view);
		} else if (appInfo != null) {
			MxAddonsListClientView.installProduct(view, appInfo, true);
		}
	}
}
