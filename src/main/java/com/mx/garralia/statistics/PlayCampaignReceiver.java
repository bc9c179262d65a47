/*
 * Receives campaign broadcasts: it runs a ReferrerRunnable on the intent and then passes the same
 * intent to the analytics library's CampaignTrackingReceiver. saveChannelId pulls the utm_campaign
 * value out of a referrer string, checks it with ChannelUtils, and stores it in AppConfig and the
 * default shared preferences.
 */
package com.mx.garralia.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.mx.garralia.AppConfig;
import com.mx.garralia.util.ChannelUtils;
import com.mx.calnovan.Logger;

public class PlayCampaignReceiver extends BroadcastReceiver {

	// Takes the utm_campaign value of the referrer and stores it as the channel id
	static void saveChannelId(Context context, String referrer) {
		// The referrer is URL-decoded once and split on "&", and the "utm_campaign=" prefix is
		// removed from each matching parameter; for example, "utm_source=x&utm_campaign=abc"
		// yields "abc".
		if (!TextUtils.isEmpty(referrer)) {
			for (String param : Uri.decode(referrer).split("&")) {
				if (param.contains("utm_campaign")) {
					String channelId = param.replace("utm_campaign=", "");
					// This one campaign value is mapped to a fixed channel id before it is
					// checked.
					if ("destop_icon".equals(channelId)) {
						channelId = "6200889000";
					}
					// Only ids that ChannelUtils accepts are kept; AppConfig and the shared
					// preference are updated together, and a later matching parameter overwrites
					// an earlier one.
					if (ChannelUtils.isStandardChannel(channelId)) {
						Logger.flush();
						AppConfig.channelId = channelId;
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString("channelId", channelId)
								.commit();
					}
				}
			}
		}
	}

	static void startReferrerTask(PlayCampaignReceiver receiver, String referrer) {
		new ReferrerTask(receiver, referrer).execute(new Void[0]);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.flush();
		// Calling run() directly executes the runnable on the receiver's thread before the intent
		// is forwarded.
		new ReferrerRunnable(this, context, intent).run();
		
		
		// A new analytics receiver is created for each broadcast and given the same context and
		// intent.
		CampaignTrackingReceiver receiver = new CampaignTrackingReceiver(); 
		receiver.onReceive(context, intent);
		
		Logger.flush();
	}

}
