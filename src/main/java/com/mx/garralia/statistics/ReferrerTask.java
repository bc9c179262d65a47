package com.mx.garralia.statistics;

import android.os.AsyncTask;

/**
 * Carries the receiver and the referrer it was created with into an AsyncTask.
 */
final class ReferrerTask extends AsyncTask<Void, Void, Void> {
	final PlayCampaignReceiver receiver;
	final String referrer;

	ReferrerTask(PlayCampaignReceiver receiver, String referrer) {
		this.receiver = receiver;
		this.referrer = referrer;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return null;
	}
}
