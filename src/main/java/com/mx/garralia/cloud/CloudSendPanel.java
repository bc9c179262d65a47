/*
 * Builds the two-tab send dialog. It inflates the layout, starts with the devices tab selected and
 * unclickable, and wires both tab buttons to listeners that swap what the content area shows.
 * setTabViews must be called before either tab is clicked, because both listeners read devicesView
 * and friendsView from this panel.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;

final class CloudSendPanel extends FrameLayout {
	View devicesView;
	Button devicesButton;
	Button friendsButton;
	ViewGroup container;
	View friendsView;
	LinearLayout.LayoutParams layoutParams;
	final MxCloudSendActivity activity;
	
	{
		// -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height; every view placed in the
		// container uses these params.
		layoutParams = new LinearLayout.LayoutParams(-1, -2);
	}
	
	public CloudSendPanel(MxCloudSendActivity activity, Context context) {
		super(context);
		this.activity = activity;
		
		View.inflate(context, R.layout.cloud_send_dialog, this);
		devicesButton = ((Button) findViewById(R.id.selectDevices));
		friendsButton = (Button) findViewById(R.id.shareFriends);
		container = ((ViewGroup) findViewById(R.id.content));
		
		devicesButton.setClickable(false);
		devicesButton.setSelected(true);
		friendsButton.setClickable(true);
		friendsButton.setSelected(false);
		
		devicesButton.setOnClickListener(new DevicesTabClickListener(this, activity));
		friendsButton.setOnClickListener(new FriendsTabClickListener(this, activity));
	}
	
	/**
	 * Only the devices view is attached here; the friends view is attached later, by the friends
	 * tab listener.
	 */
	public final void setTabViews(View devicesView, View friendsView) {
		this.devicesView = devicesView;
		this.friendsView = friendsView;
		container.addView(this.devicesView, layoutParams);
	}
}
