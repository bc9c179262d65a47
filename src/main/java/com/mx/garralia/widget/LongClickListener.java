package com.mx.garralia.widget;

import android.view.View;

/** Hands a long press on the float button to its listener. */
final class LongClickListener implements View.OnLongClickListener {
	final FloatButton button;

	LongClickListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public final boolean onLongClick(View v) {
		return button.listener != null && button.listener.onFloatButtonLongClick(button);
	}
}
