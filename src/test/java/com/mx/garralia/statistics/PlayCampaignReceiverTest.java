package com.mx.garralia.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mx.garralia.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayCampaignReceiverTest {
	private static Intent referrer(String value) {
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
	}

	@Test
	public void theCampaignOfTheInstallReferrerBecomesTheChannel() {
		Context context = RuntimeEnvironment.getApplication();
		// The campaign is stored both in the default preferences and in AppConfig.channelId.
		new PlayCampaignReceiver().onReceive(context, referrer("utm_source=google&utm_campaign=6200889001"));
		assertEquals("6200889001", PreferenceManager.getDefaultSharedPreferences(context).getString("channelId", null));
		assertEquals("6200889001", AppConfig.channelId);

		// the desktop-icon campaign has its own channel; a campaign that is no channel id is ignored
		new PlayCampaignReceiver().onReceive(context, referrer("utm_campaign%3Ddestop_icon"));
		assertEquals("6200889000", AppConfig.channelId);
		// A campaign that is not a number changes nothing: the channel set just before stays.
		new PlayCampaignReceiver().onReceive(context, referrer("utm_campaign=spring_sale"));
		assertEquals("6200889000", PreferenceManager.getDefaultSharedPreferences(context).getString("channelId", null));
	}
}
