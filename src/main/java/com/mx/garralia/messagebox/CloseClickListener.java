/*
 * Click listener that dismisses the SimpleMessageBox it was built with, whichever view was tapped.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final SimpleMessageBox box;

	CloseClickListener(SimpleMessageBox messageBox) {
		box = messageBox;
	}

	@Override
	public final void onClick(View view) {
		box.dismiss();
	}
}
