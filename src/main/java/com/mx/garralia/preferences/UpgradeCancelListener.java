/*
 * When the upgrade dialog is cancelled, it is dismissed without finishing the page.
 */
package com.mx.garralia.preferences;

import android.content.DialogInterface;

final class UpgradeCancelListener implements DialogInterface.OnCancelListener {
	final BrowserPreferencesPage page;

	UpgradeCancelListener(BrowserPreferencesPage page) {
		this.page = page;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
