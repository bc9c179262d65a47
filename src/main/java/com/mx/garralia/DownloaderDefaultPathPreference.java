/*
 * An EditTextPreference for the download path that adds a button to the dialog to refill the field
 * with the default path resource. Unlike the home page preference, the typed value is stored as it
 * is, with no prefixing or other changes.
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
 * 存储在手机上的下载路径设置项
 * 
 */
public class DownloaderDefaultPathPreference extends EditTextPreference {

	public DownloaderDefaultPathPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DownloaderDefaultPathPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DownloaderDefaultPathPreference(Context context) {
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only delegates to the base class, so any text, including an empty one, is saved as
		// typed.
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView,
			final EditText editText) {
		super.onAddEditTextToDialogView(dialogView, editText);
		// The button is appended to the EditText's parent, after the field.
		ViewGroup container = (ViewGroup) editText.getParent();
		//提供一个恢复默认下载路径的按钮
		Context context = getContext();
		Button btnRestoreDefaultHomePage = new Button(context);
		btnRestoreDefaultHomePage.setText(R.string.pref_default_download_path_btn);
		btnRestoreDefaultHomePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only fills the field; the default path is stored only when the dialog
				// closes positively.
				editText.setText(R.string.default_download_path_value);
			}
		});
		// Centering applies only to a LinearLayout parent.
		if (container instanceof LinearLayout) {
			((LinearLayout) container).setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
		}
		container.addView(btnRestoreDefaultHomePage, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
