/*
 * Builds the login client view: inflates the login layout as a KeyboardLayout, finds the scroll
 * view inside it and registers a LoginScrollListener, so keyboard events from the layout can
 * scroll the form. It then adds the layout as a child and records a page view. The layout must
 * contain login_scrollview, or the listener holds null.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class LoginClientView extends MxClientView {

	final AccountActivity activity;
	


	public LoginClientView(AccountActivity activity, MxActivity context) {
		super(context);
		this.activity = activity;
		KeyboardLayout inflater = (KeyboardLayout) LayoutInflater.from(
				activity.getBaseContext()).inflate(R.layout.account_login_view,
				null);
		ScrollView loginScrollView = (ScrollView) inflater
				.findViewById(R.id.login_scrollview);
		inflater.setEventListener(new LoginScrollListener(this, activity, loginScrollView, inflater));
		addView(inflater);
		PageViewTracker.getInstance().trackView("view://login_account");
	}

}
