/*
 * Focus listener that copies the view's focus state into the editor's focused field on every
 * change, whether focus is gained or lost.
 */
package com.mx.garralia;

import android.view.View;

final class EditorFocusListener implements View.OnFocusChangeListener {
	@Override
	public final void onFocusChange(View view, boolean flag) {
		editor.focused = flag;
	}

	EditorFocusListener(AutoCompleteTextEditor autocompletetexteditor) {
		editor = autocompletetexteditor;
	}

	final AutoCompleteTextEditor editor;
}
