package com.mx.garralia.widget;

import android.text.Editable;
import android.text.TextWatcher;

/** With text in the search box the QR button becomes the search button. */
final class SearchTextWatcher implements TextWatcher {
	final MxWidgetView view;

	SearchTextWatcher(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		view.updateEditTextState(s.length() > 0 ? SearchBoxState.Load : SearchBoxState.NoLoad);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
