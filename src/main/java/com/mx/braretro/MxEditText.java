/*
 * Lays an edit field and a clear button out in one horizontal, vertically centred row; focus,
 * touch and clear-button clicks go to listener objects given this view.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An edit field with a clear button on its right; the background follows the field's focus.
 */
public class MxEditText extends LinearLayout {
	static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
	static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = View.PRESSED_FOCUSED_SELECTED_STATE_SET;
	EditText input;
	ImageView clearButton;

	public MxEditText(Context context) {
		this(context, null);
	}

	public MxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		input = new EditText(context);
		input.setSingleLine(true);
		// Without a background of its own, the field shows the row's background behind its text.
		input.setBackgroundDrawable(null);
		input.setOnFocusChangeListener(new EditTextFocusListener(this));
		input.setOnTouchListener(new EditTextTouchListener(this));
		// Width 0 with weight 1: the field takes all the width the clear button leaves.
		addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		clearButton = new ImageView(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Starts gone, so it takes no space until something makes it visible.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new ClearButtonListener(this));
		addView(clearButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTextView() {
		return input;
	}

	public ImageView getClearButton() {
		return clearButton;
	}
}
