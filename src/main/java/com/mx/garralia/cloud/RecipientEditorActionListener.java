/*
 * On an editor action, adds the trimmed text as a contact and clears the box only if the adapter
 * accepted it; it always returns true, consuming the action.
 */
package com.mx.garralia.cloud;

import android.view.KeyEvent;
import android.widget.TextView;

final class RecipientEditorActionListener implements TextView.OnEditorActionListener {
	final MxCloudSendActivity activity;

	RecipientEditorActionListener(MxCloudSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(this.activity.contactListAdapter.addContact(v.getText().toString().trim()))
			v.setText(null);
		return true;
	}
}
