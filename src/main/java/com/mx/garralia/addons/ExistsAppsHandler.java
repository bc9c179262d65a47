/*
 * Runs add-on work on the handler's thread. Message 100 sets up the XML callback and starts
 * loading the addons resource path. Message 200 reloads the installed add-ons and refreshes the
 * adapter. Other codes are ignored.
 */
package com.mx.garralia.addons;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.ResourceManager;

final class ExistsAppsHandler extends Handler {
	
	final MxExistsAddonsClientView clientView;
	
	ExistsAppsHandler(MxExistsAddonsClientView view) {
		this.clientView = view;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: // parse the products xml
			MxExistsAddonsClientView.createCallback(this.clientView);
			MxExistsAddonsClientView.
				startLoad(this.clientView,ResourceManager.getInstance().
					getResourcePath("addons"));
			break;
		case 200: // reload the addon list
			this.clientView.loadAddons();		
			this.clientView.adapter.notifyDataSetChanged();
			break;
		}
	}
	
}
