/*
 * Handles the logout confirmation: shows a non-cancelable indeterminate progress dialog, then
 * schedules a LogoutRunnable on the activity's notify handler 500 ms later, handing it the dialog
 * to dismiss.
 */
package com.mx.garralia.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.mx.garralia.tablet.R;

final class LogoutClickListener implements DialogInterface.OnClickListener {
	
	final AccountActivity activity;
	final CheckBox checkBox;

	LogoutClickListener(AccountActivity accountActivity, CheckBox checkBox) {
		this.activity = accountActivity;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String loadingStr = activity.getString(R.string.account_remove_cloud_task_msg);
		ProgressDialog progress = ProgressDialog.show(activity, null, loadingStr, true, false);
      // The checkbox is read when the runnable runs, not at click time.
      activity.getNotifyHandler().postDelayed(new LogoutRunnable(this, progress), 500);
	}

}
