/*
 * Reacts to KeyboardLayout event codes for the login form; on code 3 it posts a
 * ScrollToUsernameRunnable, and its fields hold the views that runnable reads. Other codes are
 * ignored.
 */
package com.mx.garralia.account;

import android.widget.ScrollView;

final class LoginScrollListener implements IntCallback {
	
	final LoginClientView owner;
	final AccountActivity activity;
	final ScrollView scrollView;
	final KeyboardLayout layout;

	LoginScrollListener(LoginClientView owner, AccountActivity activity,
			ScrollView scrollView, KeyboardLayout layout) {
		this.owner = owner;
		this.activity = activity;
		this.scrollView = scrollView;
		this.layout = layout;
	}
	
	@Override
	public final void onEvent(int what) {
		switch (what) {
			case 3:
				// keyboard shown: scroll the username field to the top
				scrollView.post(new ScrollToUsernameRunnable(this));
				break;
		}
	}

}
