/*
 * Scrolls the login form so the username field sits near the top, reading the layout and scroll
 * view from its owning listener.
 */
package com.mx.garralia.account;

import android.widget.AutoCompleteTextView;

import com.mx.garralia.tablet.R;

final class ScrollToUsernameRunnable implements Runnable {
	
	final LoginScrollListener owner;

    ScrollToUsernameRunnable(LoginScrollListener owner) {
    	this.owner = owner;
    }

    @Override
    public final void run() {
      AutoCompleteTextView usernameEdit = (AutoCompleteTextView) owner.layout.findViewById(R.id.account_login_username_edit);
      // getTop is relative to the field's parent; a top of 240 scrolls to 235, leaving a 5-pixel
      // margin above the field.
      int startY = usernameEdit.getTop() - 5;
      owner.scrollView.scrollTo(0, startY);
    }
}
