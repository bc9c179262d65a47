/*
 * Fills the login password field while the username is typed: on every change it looks up a stored
 * password for the exact current text and shows it, or clears the field when there is none.
 */
package com.mx.garralia.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mx.melberio.AccountManager;
import com.mx.garralia.tablet.R;

final class UsernameWatcher implements TextWatcher {
	
	final AccountActivity activity;

	UsernameWatcher(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		String username = s.toString();
		// The password field is found again on every change instead of being kept.
		EditText passwordEdit = (EditText) activity.findViewById(R.id.account_login_password_edit);

        String password = AccountManager.getInstance()
                .getPasswordByAccount(username);
        // Typing "bo" then "bob" then "bobx", with a password stored only for "bob", gives an
        // empty field, then that password, then an empty field again.
        if(password !=null){
            passwordEdit.setText(password);
        }else{
        	passwordEdit.setText("");
        }
	}

	@Override
	public final void afterTextChanged(Editable s) {
		
	}

}
