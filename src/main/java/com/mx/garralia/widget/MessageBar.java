package com.mx.garralia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A bar showing a message: hidden by its hide button, taken off the screen by close.
 */
public class MessageBar extends LinearLayout {

	public MessageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * GONE frees the bar's space but leaves it in its parent, unlike close.
	 */
	static void hide(MessageBar bar) {
		bar.setVisibility(View.GONE);
	}

	public void close() {
		// Does nothing when the bar has no ViewGroup parent, for example after an earlier close.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
