/*
 * Email registration client view: inflates the register-mail layout directly into itself, so
 * MailRegisterActivity can find the form's views by id after setting it.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class MailRegisterClientView extends MxClientView {
	
	final MailRegisterActivity activity;

	public MailRegisterClientView(MailRegisterActivity activity,
			MxActivity context) {
				super(context);
				this.activity = activity;
				LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.account_register_mail, this);
	}

}
