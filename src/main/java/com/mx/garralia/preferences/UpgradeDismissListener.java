/*
 * The upgrade dialog's dismiss button closes the dialog and leaves the page open.
 */
package com.mx.garralia.preferences;

import android.content.DialogInterface;

final class UpgradeDismissListener implements DialogInterface.OnClickListener {
	final BrowserPreferencesPage page;

	UpgradeDismissListener(BrowserPreferencesPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
