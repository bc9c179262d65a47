/*
 * Add-on list view that first shows a check tip as a toast and then loads the list exactly as its
 * parent does.
 */
package com.mx.garralia.clientviews;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.addons.MxAddonsListClientView;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;

public class MxAddonsCheckClientView extends MxAddonsListClientView {

	public MxAddonsCheckClientView(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);
	}

	@Override
	protected void doLoadUrl(String url) {
		this.showToastMessage(getActivity().getString(R.string.addons_check_tip));
		super.doLoadUrl(url);
	}

}
