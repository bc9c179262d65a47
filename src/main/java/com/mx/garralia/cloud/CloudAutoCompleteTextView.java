/*
 * Auto-complete field that filters for any text, including empty text, and runs filtering on each
 * focus change and shows the dropdown on touch when there are suggestions. Picking a suggestion
 * does not change the text; the choice is stored and read back through getReplacedText.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.calnovan.ReflectionUtils;

public class CloudAutoCompleteTextView extends AutoCompleteTextView {

	private String text;

	public CloudAutoCompleteTextView(Context context) {
		super(context);
		hideCursorDrawable();
	}

	public CloudAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideCursorDrawable();
	}

	public CloudAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideCursorDrawable();
	}

	/**
	 * On API 13 and later, sets TextView's private mCursorDrawableRes field to 0 by reflection;
	 * any failure is ignored and the default cursor stays.
	 */
	private void hideCursorDrawable() {
		if(AppConfig.sdkInt >= 13){
			Class<?> c = TextView.class;
			try {
				ReflectionUtils.setFieldValue(c, this, "mCursorDrawableRes", 0);
			} catch(Exception e) {
				;
			}
		}
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Runs both when focus is gained and when it is lost.
		performFiltering(getText(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			requestFocus();
			requestFocusFromTouch();
			if(getAdapter().getCount() > 0)
				showDropDown();
		}
		return result;
	}

	@Override
	protected void replaceText(CharSequence text) {
		// Stores the chosen suggestion instead of writing it into the field; getReplacedText
		// returns null until a suggestion is picked.
		this.text = text.toString();
	}

	public final String getReplacedText() {
		return text;
	}
}
