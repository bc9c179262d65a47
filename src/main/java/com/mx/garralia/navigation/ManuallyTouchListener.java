/*
 * Touch listener that hides the soft keyboard for the touched view's window on every touch event.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// a touch outside the edit boxes hides the soft keyboard
final class ManuallyTouchListener implements View.OnTouchListener {
	final QuickDialAddManuallyFragment fragment;

	ManuallyTouchListener(QuickDialAddManuallyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		// Returning false leaves the event unconsumed, so the view still handles the touch
		// normally.
		return false;
	}
}
