/*
 * Shows a confirmation dialog before a checkbox setting is turned on or off, with an optional box
 * to stop the dialog from appearing again. onClick decides whether a tip is due from the styled
 * flags and from two per-key suppression flags in shared preferences, key + "_on_notip" and key +
 * "_off_notip". If a tip is due, it builds and shows the dialog and leaves the toggle to
 * onClick(View), which calls super.onClick only for the positive button. onCheckedChanged writes
 * one of the two suppression flags, chosen by the preference's current checked state. The dialog
 * field links building and button handling, so onClick(View) relies on onClick having shown a
 * dialog first.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.mx.garralia.tablet.R;
import com.mx.calnovan.CloudPrefs;
import com.mx.calnovan.Logger;

public class ConfirmCheckablePreference extends CheckBoxPreference implements
		OnClickListener, OnCheckedChangeListener {

	private String enableTitle;
	private String enableMessage;
	private String disableTitle;
	private String disableMessage;	
	private boolean showCheckBox;
	private boolean tipOnEnable;
	private boolean tipOnDisable;
	
	/**
	 * Set each time onClick shows a confirmation and dismissed by onClick(View), so the button
	 * handler expects it to be non-null.
	 */
	private AlertDialog dialog;
	
	public ConfirmCheckablePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		Theme theme = context.getTheme();
		// The three flags and four string resources are read by fixed index into this array; a
		// boolean that is not set defaults to false.
		TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ConfirmCheckablePreference, 0,0);
		showCheckBox = a.getBoolean(4, false);
		tipOnEnable = a.getBoolean(9, false);
		tipOnDisable = a.getBoolean(10, false);
		enableTitle = getResourceString(a, 5);
		enableMessage = getResourceString(a, 6);
		disableTitle = getResourceString(a, 7);
		disableMessage = getResourceString(a, 8);
		
		// Recycling returns the array to the pool, so it must come after the last read.
		a.recycle();
	}

	/**
	 * Returns null when the attribute holds no resource id (0), so a title or message that is not
	 * set leaves that dialog text empty instead of failing.
	 */
	private String getResourceString(TypedArray a, int resid){
		int id = a.getResourceId(resid, 0);
		String str = null;
		if (id != 0) {			
			str = getContext().getString(id);
		}
		return str;
	}
	
	@Override
	protected void onClick() {
		boolean checked = isChecked();		
		SharedPreferences preferences = getSharedPreferences();	
		boolean tipOnEnableChecked = preferences.getBoolean(getKey() + "_on_notip", false );
		// A tip on enabling is due only when the box is currently unchecked, the tip is
		// configured, and it has not been suppressed; for example, unchecked, tipOnEnable true and
		// the flag false gives true.
		boolean tipsOnEnable = !checked && tipOnEnable && !tipOnEnableChecked;	
		
		boolean tipOnDisableChecked = preferences.getBoolean(getKey() + "_off_notip", false);
		boolean tipsOnDisable = checked && tipOnDisable && (!tipOnDisableChecked);
		Logger.flush();
		// When no tip is due, the click falls through to the normal toggle; otherwise the toggle
		// waits for the dialog's positive button.
		if (tipsOnEnable || tipsOnDisable) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

	
			// Clearing the builder's title and buttons leaves only the inflated layout, whose own
			// buttons are wired below.
			builder.setTitle(null);
			builder.setPositiveButton(null, null);
			builder.setNegativeButton(null, null);
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.confirm_checkable_preference_dialog, null);
			builder.setInverseBackgroundForced(true);
			builder.setView(view);

	
			TextView title = (TextView) view.findViewById(R.id.confirm_title);
			TextView message = (TextView) view.findViewById(R.id.confirm_message);

	
			if (checked) {
				title.setText(disableTitle);
				message.setText(disableMessage);
				// Reusing the enable variable makes the dialog checkbox below show the disable
				// suppression flag when the box is checked.
				tipOnEnableChecked = tipOnDisableChecked;
			}
			else {

				title.setText(enableTitle);
				message.setText(enableMessage);
			}
	
			if (showCheckBox) {
				CheckBox dialogCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
				
				dialogCheckbox.setVisibility(View.VISIBLE);
				// The listener is attached before setChecked, so restoring a true flag fires
				// onCheckedChanged and writes the same value back.
				dialogCheckbox.setOnCheckedChangeListener(this);
				dialogCheckbox.setChecked(tipOnEnableChecked);
			}
	
			view.findViewById(R.id.confirm_negative_button).setOnClickListener(this);
			view.findViewById(R.id.confirm_positive_button).setOnClickListener(this);
	
			dialog = builder.create();
			dialog.show();
		}
		else {			
			super.onClick();
		}
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Only the positive button performs the toggle; both buttons dismiss the dialog.
		if (R.id.confirm_positive_button == id) {
			super.onClick();			
		}
		
		dialog.dismiss();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		// The preference's checked state does not change while the dialog is open, so checked here
		// means the dialog is about disabling.
		if (isChecked()) {
			//如果是关闭一项设置项的提示,就通过这个key作为标记
			CloudPrefs.putBoolean(getSharedPreferences(), getKey() + "_off_notip", isChecked);
		}
		else {
			//如果是打开一项设置项的提示,就通过这个key作为标记
			CloudPrefs.putBoolean(getSharedPreferences(), getKey() + "_on_notip", isChecked);
		}
		
	}

}
