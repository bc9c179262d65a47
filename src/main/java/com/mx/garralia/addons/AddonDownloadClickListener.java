/*
 * Click handler for a row's download button. It reads the AddonInfo stored as the button's tag and
 * starts installing it for the adapter's owning view.
 */
package com.mx.garralia.addons;

import android.view.View;

final class AddonDownloadClickListener implements View.OnClickListener
{
	final AddonListAdapter adapter;
	
	AddonDownloadClickListener(AddonListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v)
	{
		AddonInfo appInfo = (AddonInfo) v.getTag();
		MxAddonsListClientView.installProduct(adapter.owner, appInfo, false);
	}
}
