package com.mx.garralia.widget;

import android.view.View;

/** Hands a tap on the float button to its listener. */
final class ClickListener implements View.OnClickListener {
	final FloatButton button;

	ClickListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		if (button.listener != null) {
			button.listener.onFloatButtonClick(button);
		}
	}
}
