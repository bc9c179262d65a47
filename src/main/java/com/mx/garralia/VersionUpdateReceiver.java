package com.mx.garralia;

import android.content.Context;
import android.content.Intent;

import com.mx.braretro.ActionReceiver;

/**
 * Hears the newer version that the server configuration announces (ServerConfigHandler, at start
 * and after the settings' "upgrade") and offers it through the upgrade command.
 */
final class VersionUpdateReceiver implements ActionReceiver {
	final MxBrowserActivity activity;

	VersionUpdateReceiver(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		if (intent.getBooleanExtra("has_new_version", false) && !activity.isFinishing()) {
			activity.handleDefaultCommand(32778, null);
		}
	}
}
