/*
 * Forwards each handler message from the registration task to the register screen's
 * onRegisterResponse.
 */
package com.mx.garralia.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Passes the registration task's messages to the register screen.
 */
final class RegisterListener implements Handler.Callback {
	final Context context;
	final AccountRegisterActivity activity;

	RegisterListener(Context context, AccountRegisterActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		activity.onRegisterResponse(msg.what, msg.arg1, msg.obj);
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
