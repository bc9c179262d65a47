/*
 * Sets the pressed/focused/selected look on an MxEditText's background when a touch starts, and
 * the focused look when it ends.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class EditTextTouchListener implements View.OnTouchListener {
	final MxEditText editText;
	EditTextTouchListener(MxEditText editText) {
		this.editText = editText;
	}

	@Override
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		final Drawable background = editText.getBackground();
		 if(background != null) {
			 // Action 0 is MotionEvent.ACTION_DOWN and action 1 is ACTION_UP. Moves and cancels
			 // leave the state as it is.
			 if(arg1.getAction() == 0) {
				 background.setState(MxEditText.PRESSED_FOCUSED_SELECTED_STATE_SET);
			 }

			 if(arg1.getAction() == 1) {
				 background.setState(MxEditText.FOCUSED_STATE_SET);
			 }
		 }
		 // Returning false leaves the event unconsumed, so the edit text still gets its normal
		 // touch handling.
		 return false;
	}
}
