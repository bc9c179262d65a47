/*
 * Background task that uploads an avatar for the given key, updates the account's avatar link and
 * downloads the new avatar, then posts the link address to the notify handler using the message id
 * given to the constructor.
 */
package com.mx.garralia.account;

import android.os.Handler;

import com.mx.melberio.AccountManager;
import com.mx.braretro.UiTask;

final class TokenRequestTask extends UiTask {
	
	final AccountActivity activity;
	final String key;

	TokenRequestTask(AccountActivity activity, Handler notifyHandler, String key) {
		super(notifyHandler, 8388620);
		this.activity = activity;
		this.key = key;
	}

	@Override
	protected final void execute2() {
		String signedKey = AccountManager.getInstance().uploadAvatar(this.key);
		// If the upload gives no signed key, nothing is posted, so the handler gets no message for
		// this attempt.
		if (signedKey == null)
			return;
		String address = AccountManager.getInstance().updateAvatarLink(signedKey);
		AccountManager.downloadAvatar(signedKey); // the new avatar, stored where the account screens show it from
		// The message carries the address returned by updateAvatarLink as its obj.
		handler.obtainMessage(getWhat(), address).sendToTarget();
	}

}
