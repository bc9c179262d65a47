/*
 * Download button of the upgrade dialog. When the app language isn't "zh" and a market app is
 * installed, it opens the market page for the package. Otherwise it views the given URL. Either
 * way it then closes the dialog and finishes the page.
 */
package com.mx.garralia.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonHelper;

final class UpgradeDownloadListener implements DialogInterface.OnClickListener {
	final BrowserPreferencesPage page;
	final String url;

	UpgradeDownloadListener(BrowserPreferencesPage page, String url) {
		this.page = page;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (!"zh".equals(AppConfig.language) && AddonHelper.isMarketInstalled(page)) {
			AddonHelper.openMarketDetail(page, "com.mx.garralia");
		} else {
			page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		dialog.dismiss();
		page.finish();
	}
}
