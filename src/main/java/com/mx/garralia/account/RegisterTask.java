package com.mx.garralia.account;

import android.os.Handler;

import com.mx.braretro.UiTask;

import java.io.IOException;

import org.json.JSONException;

/**
 * Posts the register screen's form in the background; the server's reply goes to the handler
 * (message 8388633, arg1 1, the reply as obj) when done.
 */
final class RegisterTask extends UiTask {
	final AccountRegisterActivity activity;
	final String user;
	final String password;

	RegisterTask(AccountRegisterActivity activity, Handler handler, String user, String password) {
		super(handler, 8388633);
		this.activity = activity;
		this.user = user;
		this.password = password;
	}

	@Override
	protected final void execute2() {
		try {
			setPayload(activity.postRegisterInfo(user, password));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
