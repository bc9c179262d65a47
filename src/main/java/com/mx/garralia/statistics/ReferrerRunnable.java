/*
 * Deferred work that passes the broadcast intent's "referrer" extra, null when the extra is
 * absent, to PlayCampaignReceiver.saveChannelId with the context captured at construction.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.Intent;

final class ReferrerRunnable implements Runnable {
	final PlayCampaignReceiver receiver;
	final Context context;
	final Intent intent;

	ReferrerRunnable(PlayCampaignReceiver receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void run() {
		PlayCampaignReceiver.saveChannelId(context, intent.getStringExtra("referrer"));
	}
}
