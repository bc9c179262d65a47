package com.mx.garralia;

import android.content.Context;
import android.content.Intent;

import com.mx.braretro.ActionReceiver;

/**
 * Hears what the push channel hands over while the browser is in front (PushClient): what another
 * device of the user sent (com.mx.garralia.cloud.dsnd) and what a contact sent (com.mx.garralia.cloud.usnd);
 * the browser takes them as it takes the notifications' intents.
 */
final class CloudMessageReceiver implements ActionReceiver {
	final MxBrowserActivity activity;

	CloudMessageReceiver(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		if (!activity.isFinishing()) {
			activity.handleIntent(intent, false);
		}
	}
}
