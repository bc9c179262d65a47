/*
 * Runnable that adds one parsed add-on entry to the list, but only if the app's version code and
 * SDK level both meet the entry's minimums.
 */
package com.mx.garralia.addons;

import com.mx.garralia.AppConfig;

final class AddonAddTask implements Runnable
{
	final MxAddonsListClientView view;
	
	final AddonInfo addonInfo;
	
	AddonAddTask(MxAddonsListClientView view, AddonInfo addonInfo) {
		this.view = view;
		this.addonInfo = addonInfo;
	}
	@Override
	public final void run()
	{
		if(AppConfig.versionCode >= addonInfo.supportFrom && AppConfig.sdkInt >= addonInfo.supportSdk){
			view.adapter.addItem(addonInfo);
		}

	}
}
