/*
 * Click handler that opens the addon market page in the browser activity. It starts that activity
 * from the client view's activity, using the OPEN_IN_NEW action and a local app id extra.
 */
package com.mx.garralia.addons;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;

final class AddonMarketListener implements View.OnClickListener {
	final AddonsAdapter owner;
	
	AddonMarketListener(AddonsAdapter addonsAdapter) {
		owner = addonsAdapter;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW");
		intent.setClass(owner.clientView.getActivity(), MxBrowserActivity.class);
		intent.setData(Uri.parse("mx://addons/market"));
		intent.putExtra("appid", "com.mx.garralia.local");
		owner.clientView.getActivity().startActivity(intent);
	}

}
