/*
 * Long-click handler that shows the editor's input method.
 */
package com.mx.garralia;

import android.view.View;

final class EditorLongClickListener implements View.OnLongClickListener {
	@Override
	public final boolean onLongClick(View view) {
		editor.showInputMethod();
		// Returning false leaves the long click unconsumed, so the view's own long-click behaviour
		// still runs.
		return false;
	}
	
	EditorLongClickListener(AutoCompleteTextEditor autocompletetexteditor) {
		editor = autocompletetexteditor;
	}

	final AutoCompleteTextEditor editor;
}
