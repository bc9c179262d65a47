/*
 * Close button of a top message box: a click just hides the box.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {
	final TopListViewMessageBox box;

	CloseButtonClickListener(TopListViewMessageBox messageBox) {
		box = messageBox;
	}

	@Override
	public final void onClick(View view) {
		box.hide();
	}
}
