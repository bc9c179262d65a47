/*
 * Click handler that offers the app itself. When the configured language is not "zh" and a market
 * app is installed, it opens the market details page for this package. Otherwise it shows a
 * start-download toast, starts downloading url through DownloadHelper and opens DownloadActivity.
 * In both branches the dialog passed in is dismissed afterwards.
 */
package com.mx.garralia;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.tablet.R;

final class MarketOrDownloadClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		// The language test is evaluated first, so for "zh" the market-installed check is skipped
		// entirely.
		if (!AppConfig.language.equals("zh") && AddonHelper.isMarketInstalled(view.getContext())) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=com.mx.garralia"));
			activity.startActivity(intent);
		} else {
			activity.showToastMessage(activity.getResources().getString(R.string.start_download_tip));
			com.mx.garralia.download.DownloadHelper.startDownload(activity, url, null);
			Intent intent = new Intent();
			// The intent targets DownloadActivity through the application context but is started
			// from the activity.
			intent.setClass(activity.getApplicationContext(), DownloadActivity.class);
			activity.startActivity(intent);
		}
		
		dialog.dismiss();
	}

	MarketOrDownloadClickListener(MxBrowserActivity mxbrowseractivity, String s, Dialog dialog) {
		activity = mxbrowseractivity;
		url = s;
		this.dialog = dialog;
	}

	final MxBrowserActivity activity;
	final Dialog dialog;
	final String url;
}
