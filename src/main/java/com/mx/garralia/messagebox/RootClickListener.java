/*
 * On a click, runs TopListViewMessageBox.launchIntent for its box first and then hides that same
 * box.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class RootClickListener implements View.OnClickListener {
	final TopListViewMessageBox box;

	RootClickListener(TopListViewMessageBox messageBox) {
		box = messageBox;
	}

	@Override
	public final void onClick(View view) {
		TopListViewMessageBox.launchIntent(box);
		box.hide();
	}
}
