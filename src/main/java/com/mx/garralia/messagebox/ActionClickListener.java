/*
 * Message box button: it launches the box's intent through SimpleMessageBox.launchIntent first,
 * then dismisses the box.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final SimpleMessageBox box;

	ActionClickListener(SimpleMessageBox messageBox) {
		box = messageBox;
	}

	@Override
	public final void onClick(View view) {
		SimpleMessageBox.launchIntent(box);
		box.dismiss();
	}
}
