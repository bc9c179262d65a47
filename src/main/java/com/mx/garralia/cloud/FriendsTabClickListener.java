package com.mx.garralia.cloud;

import android.view.View;

final class FriendsTabClickListener implements View.OnClickListener {
	final CloudSendPanel panel;
	final MxCloudSendActivity activity;
	
	FriendsTabClickListener(CloudSendPanel panel, MxCloudSendActivity activity) {
	    this.panel = panel;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.panel.devicesButton.setClickable(true);
		this.panel.friendsButton.setClickable(false);
		this.panel.friendsButton.setSelected(true);
		this.panel.devicesButton.setSelected(false);
		// Mirrors the devices tab: only the friends view is attached and the friends tab is
		// locked. No adapter refresh is needed.
		this.panel.container.removeAllViews();
		this.panel.container.addView(this.panel.friendsView, this.panel.layoutParams);
		this.panel.friendsView.requestFocus();
		this.panel.friendsView.requestFocusFromTouch();
	}
}
