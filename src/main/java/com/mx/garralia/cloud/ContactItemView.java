/*
 * One row of the friends contact list, inflated from its layout. The adapter fills nameView with a
 * recipient and binds a remove listener to deleteButton.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class ContactItemView extends FrameLayout {
	public TextView nameView;
	public View deleteButton;
	final MxCloudSendActivity activity;
	
	public ContactItemView(MxCloudSendActivity activity, Context context) {
		super(context);
		this.activity = activity;
		
		View.inflate(context, R.layout.cloud_friends_contact_item, this);
		nameView = (TextView) findViewById(R.id.contact_name);
		deleteButton = findViewById(R.id.contact_del);
	}
}
