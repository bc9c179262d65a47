/*
 * On click, clears the MxEditText's input field and hides its clear button.
 */
package com.mx.braretro;

import android.view.View;

final class ClearButtonListener implements View.OnClickListener {
	final MxEditText editText;
	ClearButtonListener(MxEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		this.editText.input.setText(null);
		this.editText.clearButton.setVisibility(View.GONE);
	}
}
