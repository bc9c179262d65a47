/*
 * Click listener that sends any click, from whichever view it is attached to, to
 * AccountActivity.handleActionClick with the activity it was given.
 */
package com.mx.garralia.account;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	
	final AccountActivity activity;

	ActionClickListener(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	@Override
	public final void onClick(View v) {
		AccountActivity.handleActionClick(activity);
	}

}
