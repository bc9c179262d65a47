/*
 * An EditTextPreference for the home page that normalizes the saved text and adds a button to the
 * dialog that refills the field with the default home page resource. Normalizing happens after the
 * base class has stored the value, so the fixed text replaces what was typed.
 */
package com.mx.garralia;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;

/**
 * 自动给输入框添加http前缀，并且添加恢复默认首页的按钮
 * 
 */
public class DefaultHomePagePreference extends EditTextPreference {

	public DefaultHomePagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefaultHomePagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DefaultHomePagePreference(Context context) {
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The base class runs first, so getText already returns the value just confirmed.
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			String mText = this.getText();
			if(mText.length() == 0){
				this.setText("mx://home");
			}else if(!mText.startsWith("http://") && !mText.startsWith("mx://") && !mText.startsWith("https://") 
					&& !mText.startsWith("ftp://") &&  !mText.startsWith("mms://") && !mText.startsWith("stp://")){
				this.setText("http://"+ mText);
			}
			return;
		}
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView,
			final EditText editText) {
		super.onAddEditTextToDialogView(dialogView, editText);
		// The EditText's parent hosts the new button, which is appended after the field.
		ViewGroup container = (ViewGroup) editText.getParent();
		//主页设置提供一个恢复默认主页的按钮
		Context context = getContext();
		Button btnRestoreDefaultHomePage = new Button(context);
		btnRestoreDefaultHomePage.setText(R.string.pref_restore_default_homepage);
		btnRestoreDefaultHomePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only fills the field; the default is saved only if the dialog is then
				// closed positively.
				editText.setText(R.string.default_homepage_value);
			}
		});
		// Centering applies only when the parent is a LinearLayout; otherwise the button is added
		// with the parent's own placement.
		if (container instanceof LinearLayout) {
			((LinearLayout) container).setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
		}
		container.addView(btnRestoreDefaultHomePage, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
