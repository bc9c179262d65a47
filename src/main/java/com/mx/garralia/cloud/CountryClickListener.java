/*
 * Shows a single-choice dialog of country names, starting at the index saved for the current user
 * or the activity's default. A pick saves the new index for that user and shows the chosen country
 * in the field.
 */
package com.mx.garralia.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mx.melberio.AccountManager;

final class CountryClickListener implements View.OnClickListener {
	final MxCloudSendActivity activity;
	final TextView countryView;

	CountryClickListener(MxCloudSendActivity activity, TextView countryView) {
		this.activity = activity;
		this.countryView = countryView;
	}

	// chooses the country whose telephone code prefixes bare phone numbers
	@Override
	public final void onClick(View v) {
		final String[] names = this.activity.getCountryNames();
		int index = FileTypes.getPrefs(this.activity, AccountManager.getCurrentUserId()).getInt("country_tel_code_index", MxCloudSendActivity.defaultCountryIndex);
		new AlertDialog.Builder(this.activity).setSingleChoiceItems(names, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so the index is stored before the dialog closes.
				FileTypes.getPrefs(activity, AccountManager.getCurrentUserId()).edit().putInt("country_tel_code_index", which).commit();
				// Only the part of the entry before its first '-' goes into the field.
				countryView.setText(names[which].substring(0, names[which].indexOf('-')));
				dialog.dismiss();
			}
		}).show();
	}
}
