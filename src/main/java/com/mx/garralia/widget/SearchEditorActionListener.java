package com.mx.garralia.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's search key searches the text of the widget's search box. */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final MxWidgetView view;

	SearchEditorActionListener(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			view.searchFromWidget(v.getText().toString());
			view.hideSoftInput();
			return true;
		}
		return false;
	}
}
