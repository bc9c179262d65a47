/*
 * Keeps an MxEditText's background drawable state in step with focus. Gaining focus forces the
 * focused state set. Losing focus restores the view's own current drawable state. Nothing happens
 * when there is no background.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.View;

final class EditTextFocusListener implements View.OnFocusChangeListener {
	final MxEditText editText;
	EditTextFocusListener(MxEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		final Drawable background = editText.getBackground();
		if (background != null)
		{
			if(hasFocus) {
				background.setState(MxEditText.FOCUSED_STATE_SET);
			} else {
				background.setState(this.editText.getDrawableState());
			}
		}
	}
}
