/*
 * Toggles its checkbox on each click, first setting BrowserPreferences' volumeKeyPaging field to
 * false and storing false under "first_use_volume".
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class PageUpDownVolumeCheckBoxPreference extends CheckBoxPreference{
	private Context context;
	public PageUpDownVolumeCheckBoxPreference(Context context) {
		super(context);
		this.context = context;
	}

	public PageUpDownVolumeCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onClick() {
		BrowserPreferences.getInstance().volumeKeyPaging = false;
		BrowserPreferences.getInstance().putBoolean("first_use_volume", false);
		// Toggling with setChecked instead of super.onClick inverts and persists the value without
		// going through the superclass click handling, which would first consult the change
		// listener.
		setChecked(!isChecked());
	}
	
}
