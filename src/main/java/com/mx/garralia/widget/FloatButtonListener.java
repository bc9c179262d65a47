package com.mx.garralia.widget;

/** Told when the user taps or long-presses the float button. */
public interface FloatButtonListener {
	public void onFloatButtonClick(FloatButton button);

	public boolean onFloatButtonLongClick(FloatButton button);
}
