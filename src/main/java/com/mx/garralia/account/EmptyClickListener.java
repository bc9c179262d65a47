/*
 * Dialog click listener with an empty handler; a button wired to it runs no code of its own when
 * pressed.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	
	final AccountActivity activity;

	EmptyClickListener(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
