/*
 * Switches the send panel back to the devices tab. It flips which button is selected and
 * clickable, replaces the container's content with the devices view, moves focus to it, and
 * refreshes the device adapter so its rows are bound again.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class DevicesTabClickListener implements View.OnClickListener {
	final CloudSendPanel panel;
	final MxCloudSendActivity activity;
	
	DevicesTabClickListener(CloudSendPanel panel, MxCloudSendActivity activity) {
	    this.panel = panel;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.panel.friendsButton.setClickable(true);
		this.panel.devicesButton.setClickable(false);
		this.panel.devicesButton.setSelected(true);
		this.panel.friendsButton.setSelected(false);
		this.panel.container.removeAllViews();
		this.panel.container.addView(this.panel.devicesView, this.panel.layoutParams);
		this.panel.devicesView.requestFocus();
		this.panel.devicesView.requestFocusFromTouch();
		this.panel.activity.deviceAdapter.notifyDataSetChanged();
	}
}
