/*
 * Dialog button handler that shows the start-download toast and starts downloading url through
 * DownloadHelper with null as the third argument; unlike MarketOrDownloadClickListener, it opens
 * neither a market page nor the download screen.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.tablet.R;

final class StartDownloadClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showToastMessage(activity.getResources().getString(R.string.start_download_tip));
		com.mx.garralia.download.DownloadHelper.startDownload(activity, url, null);
	}

	StartDownloadClickListener(MxBrowserActivity mxbrowseractivity, String s) {
		activity = mxbrowseractivity;
		url = s;
	}

	final MxBrowserActivity activity;
	final String url;
}
