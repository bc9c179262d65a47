/*
 * Shows a confirmation dialog whose OK action depends on the preference key: clearing cache,
 * history, form data, cookies or passwords; clearing all of these and logging out; or resetting
 * settings. onPrepareDialogBuilder replaces the stock dialog title and buttons with a custom
 * layout and sends both of its buttons to onClick(View). Once OK is pressed the preference
 * disables itself, and only the reset branch enables it again.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mx.melberio.AccountInfo;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.EventDispatcher;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.tablet.R;
import com.mx.braretro.BroadcastManager;

public class ConfirmPreference extends DialogPreference implements
		OnClickListener {

	public ConfirmPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConfirmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void showDialog(Bundle state) {
		super.showDialog(state);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// Nulling the builder's title and buttons leaves the custom view's title, message and
		// buttons as the only ones shown; their text comes from the preference's dialog
		// attributes.
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.confirm_preference_dialog, null);

		builder.setInverseBackgroundForced(true);
		builder.setView(view);

		TextView title = (TextView) view.findViewById(R.id.confirm_dialog_title);
		TextView message = (TextView) view.findViewById(R.id.confirm_dialog_message);

		title.setText(getDialogTitle());
		message.setText(getDialogMessage());

		Button okButton = (Button) view.findViewById(R.id.confirm_dialog_ok);
		okButton.setText(getPositiveButtonText());
		okButton.setOnClickListener(this);

		Button cancelButton = (Button) view.findViewById(R.id.confirm_dialog_cancel);
		cancelButton.setText(getNegativeButtonText());
		cancelButton.setOnClickListener(this);
	
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.confirm_dialog_ok == id) {
			// Disabling first leaves a cleared item unclickable; every branch except the reset
			// one, including a key that matches none, leaves it disabled.
			setEnabled(false);
			String key = getKey();
			Context context = getContext();
			Resources r = context.getResources();
			// Keys are compared against string resources, so the key set on the preference must
			// equal one of these strings exactly; a key that matches none only disables the
			// preference and dismisses the dialog.
			if (r.getString(R.string.privacy_clear_cache_key).equals(key)) {
				BrowserPreferences.getInstance().clearCache(context);
				BrowserPreferences.getInstance().clearSessions();
			}
			else if (r.getString(R.string.privacy_clear_history_key).equals(key)) {
				// A null where clause and null arguments delete every row of the history table.
				BrowserDatabaseHelper.getInstance().getUserDatabase().delete("history", null, null);			
			}
			else if (r.getString(R.string.privacy_clear_form_data_key).equals(key)) {
				BrowserPreferences.getInstance().clearFormData();			
			}
			else if (r.getString(R.string.privacy_clear_cookies_key).equals(key)) {
				BrowserPreferences.getInstance().clearCookies(context);						
			}
			else if (r.getString(R.string.privacy_clear_passwords_key).equals(key)) {
				BrowserPreferences.getInstance().clearPasswords(context);
			}
			else if (r.getString(R.string.privacy_clear_all_key).equals(key)) {
				BrowserPreferences.getInstance().clearCache(context);	
				BrowserPreferences.getInstance().clearFormData();	
	
				BrowserDatabaseHelper.getInstance().getUserDatabase().delete("history", null, null);
				BrowserPreferences.getInstance().clearCookies(context);
				BrowserPreferences.getInstance().clearPasswords(context);
				// The account steps run only for a logged-in account: local data is cleared,
				// running cloud transfers are removed, the account is saved, login is stored as
				// false, and a logout intent is broadcast, in that order.
				if(AccountInfo.getInstance().isLoggedIn()){
					
					//真正实现注销账户的登出
					//清空所有和注册用户同步相关的数据
					AccountInfo.getInstance().clearLocalData();
					
					CloudTransferHelper.removeAllRunningTasks(getContext());
			
					//保存账号信息到本地
					AccountInfo.getInstance().save();
					
					PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("login", false).commit();
					
					Intent intent = new Intent("com.mx.garralia.LOGOUT");
					BroadcastManager.getInstance().broadcast(intent);
							
				}
				
				
			}
			else if (r.getString(R.string.reset_default_preferences_key).equals(key)) {
				// Reset enables the preference again so it can be reused, then overwrites the
				// homepage setting and dispatches a home-changed event carrying AppConfig's
				// current home URL.
				BrowserPreferences.getInstance().resetSettings(context);
				setEnabled(true);
				
				BrowserPreferences.getInstance().putString("default_homepage_setting", "mx://home");
				BrowserPreferences.getInstance().apply();
				
				//Modify the home url
				EventDispatcher.getInstance().dispatch(
						AppConfig.EVENT_HOME_CHANGED, true, AppConfig.getInstance().getHomeUrl());
				
			}
			Dialog dialog = this.getDialog();
			// Dismisses only when a dialog exists and is still showing.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		else {
			// Any other view id, including cancel, only dismisses the dialog.
			this.getDialog().dismiss();
		}
	
	}

}
