/*
 * Builds the account-detail client view: inflates the user-info layout, whose root must be a
 * ScrollView or the cast fails, adds it as a child and records a page view, so each construction
 * counts as one more view.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class AccountDetailClientView extends MxClientView {
	
	final AccountActivity activity;

	public AccountDetailClientView(AccountActivity activity, MxActivity context) {
		super(context);
		this.activity = activity;
		ScrollView ve = (ScrollView) LayoutInflater.from(activity.getBaseContext()).inflate(
				R.layout.account_user_info_view, null);
		addView(ve);
		PageViewTracker.getInstance().trackView("view://account_detail");
	}

}
