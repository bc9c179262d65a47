/*
 * Closes the find dialog each time the view it is attached to is clicked.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class FindDialogDismissListener implements View.OnClickListener {
	final FindDialog findDialog;
	
	FindDialogDismissListener(FindDialog findDialog2) {
		this.findDialog = findDialog2;
	}

	@Override
	public void onClick(View arg0) {
		this.findDialog.dismiss();
	}
}
