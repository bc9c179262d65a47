/*
 * Fills the home page field with the default home page string resource; it changes only the
 * field's text and saves nothing itself.
 */
package com.mx.garralia.preferences;

import android.view.View;
import android.widget.EditText;

import com.mx.garralia.tablet.R;

final class RestoreHomepageClickListener implements View.OnClickListener {
	final DefaultHomePagePreference preference;
	final EditText editText;

	RestoreHomepageClickListener(DefaultHomePagePreference preference, EditText editText) {
		this.preference = preference;
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		editText.setText(R.string.default_homepage_value);
	}
}
