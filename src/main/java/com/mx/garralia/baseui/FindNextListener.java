/*
 * Moves to the next find match in the dialog's WebView, then updates the dialog's state.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class FindNextListener implements View.OnClickListener {
	final FindDialog findDialog;
	
	FindNextListener(FindDialog findDialog2) {
		this.findDialog = findDialog2;
	}

	@Override
	public void onClick(View arg0) {
		if (findDialog.webView != null) {
			this.findDialog.webView.findNext(false);
			findDialog.updateState();
		} else {
			// Without a WebView the click ends in an AssertionError instead of doing nothing.
			throw new AssertionError("No WebView for FindDialog::onClick");
		}
	}
}
