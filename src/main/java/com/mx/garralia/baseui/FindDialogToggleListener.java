/*
 * Toggles the find dialog through its toggle method on each click of the attached view.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class FindDialogToggleListener implements View.OnClickListener {
	
	final FindDialog findDialog;
	
	FindDialogToggleListener(FindDialog aFindDialog) {
		this.findDialog = aFindDialog;
	}

	@Override
	public void onClick(View arg0) {
		this.findDialog.toggle();
	}
}
