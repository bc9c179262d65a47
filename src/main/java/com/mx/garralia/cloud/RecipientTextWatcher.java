package com.mx.garralia.cloud;

import android.text.Editable;
import android.text.TextWatcher;

final class RecipientTextWatcher implements TextWatcher {
	final MxCloudSendActivity activity;

	RecipientTextWatcher(MxCloudSendActivity activity) {
		this.activity = activity;
	}

	// a separator typed after a recipient adds it to the list
	@Override
	public final void afterTextChanged(Editable s) {
		String text = s.toString();
		if(text.length() > 1 && (text.endsWith(",") || text.endsWith(";") || text.endsWith(" "))) {
			if(this.activity.contactListAdapter.addContact(text.substring(0, text.length() - 1).trim()))
				this.activity.inputContactView.setText(null);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
