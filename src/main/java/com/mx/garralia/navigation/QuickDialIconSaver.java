/*
 * Runnable that downloads a quick-dial icon, converts it to bytes and stores them against the dial
 * id. If the broadcast manager has a context, it then broadcasts a resource-download intent marked
 * "quickdial".
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.graphics.Bitmap;

import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.BroadcastManager;

final class QuickDialIconSaver implements Runnable {
	final MxAppCenterActivity activity;
	final String iconUrl;
	final long dialId;
	final String title;

	QuickDialIconSaver(MxAppCenterActivity activity, String iconUrl, long dialId, String title) {
		this.activity = activity;
		this.iconUrl = iconUrl;
		this.dialId = dialId;
		this.title = title;
	}

	@Override
	public final void run() {
		// A null bitmap means the download failed; then nothing is stored or broadcast.
		Bitmap icon = BrowserUtils.downloadBitmap(this.iconUrl);
		if (icon != null) {
			byte[] iconBytes = BrowserUtils.bitmapToBytes(icon);
			QuickDialDao.updateIcon(this.dialId, iconBytes);
			// The broadcast is skipped while the broadcast manager has no context, but the icon
			// bytes are already saved by then.
			if(BroadcastManager.getInstance().getContext() != null)
			{
				Intent downloadIntent = new Intent("com.mx.garralia.RES_DOWNLOAD");
				downloadIntent.putExtra("resource", "quickdial");
			    BroadcastManager.getInstance().broadcast(downloadIntent);
			}
			// Only the bytes are kept, so the bitmap is recycled once converted; the isRecycled
			// check avoids recycling it twice.
			if (!icon.isRecycled()) {
				icon.recycle();
			}

			System.gc();
		} else {
			String failureMessage = this.title + "=======icon图标下载失败！";
		}
	}
}
