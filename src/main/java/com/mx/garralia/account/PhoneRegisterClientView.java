/*
 * Client view for the phone registration screen. It inflates the account_register_phone layout
 * into itself using the registration activity's base context, and keeps a reference to that
 * activity.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

/**
 * 手机注册的主view
 *
 */
final class PhoneRegisterClientView extends MxClientView 
{
	final PhoneRegisterActivity registerActivity;
	public PhoneRegisterClientView(PhoneRegisterActivity registerActivity, MxActivity activity) 
	{
		super(activity);
		this.registerActivity = registerActivity;
		LayoutInflater layoutinflater = LayoutInflater.from(registerActivity.getBaseContext());
		// Passing this as the root attaches the inflated views as children of this view.
		layoutinflater.inflate(R.layout.account_register_phone, this);
	}


}
