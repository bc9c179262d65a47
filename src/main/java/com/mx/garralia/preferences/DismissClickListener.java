/*
 * Closes the preference's dialog and leaves its chosen value unchanged.
 */
package com.mx.garralia.preferences;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final ExListPreference preference;

	DismissClickListener(ExListPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(View v) {
		preference.getDialog().dismiss();
	}
}
