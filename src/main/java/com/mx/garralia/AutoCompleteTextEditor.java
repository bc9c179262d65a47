/*
 * An address-style auto-complete text field. It treats any text as long enough to filter, cancels
 * pending adapter work when the suggestion list closes, and feeds touches to a gesture detector
 * after the normal handling. The constructor sets the input type, adapter and listeners. Its
 * setOnClickListener(null) call goes through the override below, which wraps even a null listener
 * in an AutoCompleteClickListener.
 */
package com.mx.garralia;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mx.calnovan.ReflectionUtils;

public class AutoCompleteTextEditor extends AutoCompleteTextView {
	GestureDetector gestureDetector;
	boolean filterEnabled;
	boolean userDismissed;
	boolean focused;

	// shows the suggestion list again unless it is already visible
	static void showDropDownIfHidden(AutoCompleteTextEditor editor) {
		if (!editor.isPopupShowing()) {
			editor.userDismissed = false;
			editor.showDropDown();
		}
	}

	public AutoCompleteTextEditor(Context context) {
		this(context, null);
	}

	public AutoCompleteTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterEnabled = true;

		try {
			// Setting mCursorDrawableRes to 0 through reflection makes the cursor draw in the text
			// color. Any failure is swallowed, and the default cursor stays.
			if (AppConfig.sdkInt >= 13)
				ReflectionUtils.setField(TextView.class,
					this, "mCursorDrawableRes", Integer.valueOf(0));
		} catch (Exception e) {
			e.getMessage();
		}
		setImeOptions(0x10000002);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		setAdapter(new AutoCompleteAdapter(getContext(), this));
		// Passing null still installs the wrapping listener through the override below.
		setOnClickListener(null);
		setOnLongClickListener(new EditorLongClickListener(this));
		setOnFocusChangeListener(new EditorFocusListener(this));
		gestureDetector = new GestureDetector(context,
				new AutoCompleteGestureListener(this, (byte) 0));
		gestureDetector
				.setOnDoubleTapListener(new AutoCompleteDoubleTapListener(this,
						(byte) 0));
	}

	public void initAdapter() {
		setAdapter(new AutoCompleteAdapter(getContext(), this));
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(new AutoCompleteClickListener(this, l));
	}

	@Override
	public boolean enoughToFilter() {
		new StringBuilder("enoughToFilter:")
				.append(getThreshold() < 0x7fffffff).append("; threshold:")
				.append(getThreshold()).toString();
		// Any threshold below Integer.MAX_VALUE allows filtering for any text length, including
		// empty text; a threshold of Integer.MAX_VALUE turns filtering off.
		return getThreshold() < 0x7fffffff;
	}

	@Override
	public void dismissDropDown() {
		ListAdapter adapter = getAdapter();
		// Only this class's own adapter type has pending work to cancel; other adapters go
		// straight to the normal dismissal.
		if (adapter instanceof AutoCompleteAdapter)
			((AutoCompleteAdapter) adapter).cancelPending();
		super.dismissDropDown();
	}

	// a long press brings up the keyboard for the address
	void showInputMethod() {
		requestFocus();
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can yield null, in which case no keyboard is shown.
		if (imm != null)
			imm.showSoftInput(this, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The normal handling runs first and its result is returned; the gesture detector sees the
		// event afterwards and cannot change that result.
		boolean result = super.onTouchEvent(event);
		// Action 0 is ACTION_DOWN, so focus is requested at the start of every touch.
		if (event.getAction() == 0)
			requestFocus();
		gestureDetector.onTouchEvent(event);
		return result;
	}
}
