/*
 * Click listener that calls dismiss on its SimpleMessageBox for any click, ignoring the clicked
 * view.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final SimpleMessageBox box;

	DismissClickListener(SimpleMessageBox messageBox) {
		box = messageBox;
	}

	@Override
	public final void onClick(View view) {
		box.dismiss();
	}
}
