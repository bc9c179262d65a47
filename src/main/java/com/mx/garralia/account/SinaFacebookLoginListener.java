/*
 * Starts a social login through AccountActivity.startSnsLogin, choosing the request-token endpoint
 * and command by UI language: a language containing "zh" gets the first pair and records tap (19,
 * 1), and any other language gets the second pair and records tap (19, 3). The tap is recorded
 * after the login starts.
 */
package com.mx.garralia.account;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsManager;

final class SinaFacebookLoginListener implements View.OnClickListener {
	
	final AccountActivity activity;

	SinaFacebookLoginListener(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	@Override
	public final void onClick(View v) {
		if (AppConfig.getInstance().getLanguage2().contains("zh")) {
            AccountActivity.startSnsLogin(activity,
            		  "http://sns.user.vendor-cn.example/v1/request_token?command=", "SinaWeiBoRequestToken");
            StatisticsManager.getInstance().recordButtonTap(19, 1);
        } else{
        	AccountActivity.startSnsLogin(activity,
          		  "http://sns.user.vendor.example/v1/request_token?command=", "FacebookRequestToken");
            StatisticsManager.getInstance().recordButtonTap(19, 3);
        }
	}

}
