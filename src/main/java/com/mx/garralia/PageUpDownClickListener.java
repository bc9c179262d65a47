/*
 * Confirm handler for the page up/down dialog. It writes both check-box states to
 * BrowserPreferences, then reads them back into sideToolbarEnabled and volumeKeyPaging. For an
 * MxWebClientView only, it then shows or hides the page_control view, building the side toolbar
 * when it must be shown but is not found.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

final class PageUpDownClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		BrowserPreferences.getInstance().putBoolean("page_up_down",
				upDownCheck.isChecked());
		BrowserPreferences.getInstance().putBoolean("page_up_down_volume",
				volumeCheck.isChecked());

		// The in-memory fields are refreshed from the stored keys rather than from the check
		// boxes, so they match whatever putBoolean saved.
		BrowserPreferences.getInstance().sideToolbarEnabled = BrowserPreferences.getInstance().getBoolean(
				"page_up_down", false);
		BrowserPreferences.getInstance().volumeKeyPaging = BrowserPreferences.getInstance()
				.getBoolean("page_up_down_volume", false);
		
		if (clientView instanceof MxWebClientView) {
			View pageCtrl = activity.findViewById(R.id.page_control);
			// Cases: unticked hides an existing control with INVISIBLE, which keeps its layout
			// space. Ticked shows an existing control, or calls setupSideToolbar when findViewById
			// returns null. Unticked with no control does nothing.
			if (!upDownCheck.isChecked()) {
				if (pageCtrl != null) {
					pageCtrl.setVisibility(View.INVISIBLE);
				}
			} else {
				if (pageCtrl != null) {
					pageCtrl.setVisibility(View.VISIBLE);
				} else {
					((MxWebClientView)clientView).setupSideToolbar();
				}
			}
		}
	}

	/**
	 * checkbox is written to page_up_down and checkbox1 to page_up_down_volume.
	 */
	PageUpDownClickListener(MxBrowserActivity mxbrowseractivity, CheckBox checkbox, CheckBox checkbox1, BrowserView clientView) {
		activity = mxbrowseractivity;
		upDownCheck = checkbox;
		volumeCheck = checkbox1;
		this.clientView = clientView;
	}

	final MxBrowserActivity activity;
	final CheckBox upDownCheck;
	final CheckBox volumeCheck;
	final BrowserView clientView;
}
