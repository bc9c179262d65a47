/*
 * Editor listener that sends command 32772 to the activity when the keyboard's Done action fires;
 * other actions such as Next are ignored.
 */
package com.mx.garralia.account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
	
	final AccountActivity activity;

	LoginEditorActionListener(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.handleCommand(32772, null);
        }
		// Returning false leaves the event unconsumed, so the text view still runs its own default
		// Done handling.
		return false;
	}

}
