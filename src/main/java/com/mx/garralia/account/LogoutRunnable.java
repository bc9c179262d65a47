/*
 * Runs the logout on the notify handler: optionally removes the saved user, drops running cloud
 * tasks, logs out, closes the progress dialog, updates the activity, stores login=false in default
 * preferences and broadcasts a logout intent.
 */
package com.mx.garralia.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mx.melberio.AccountManager;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.braretro.BroadcastManager;

final class LogoutRunnable implements Runnable {
	
	final LogoutClickListener owner;
	final ProgressDialog dialog;

	LogoutRunnable(LogoutClickListener owner,
			ProgressDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
    	// The checkbox is read here, after the 500 ms delay; when checked, the current user is
    	// removed before logout.
    	if(owner.checkBox.isChecked()){
			AccountManager.getInstance().removeCurrentUser();
		}
    	CloudTransferHelper.removeAllRunningTasks(owner.activity);
		AccountManager.getInstance().logout();
		
		dialog.dismiss();
		owner.activity.updateLoginState(false);
		// commit writes synchronously, so the flag is stored before the broadcast below goes out.
		PreferenceManager.getDefaultSharedPreferences(owner.activity.getBaseContext())
			.edit()
			.putBoolean("login", false)
			.commit();
		
		Intent intent = new Intent("com.mx.garralia.LOGOUT");
		BroadcastManager.getInstance().broadcast(intent);
	}

}
