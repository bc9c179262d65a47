/*
 * Stateless static helpers for the browser's UI and network code. Many of them pass straight
 * through to BrowserUtils. The rest work directly with Android's bitmap, display, intent and date
 * APIs.
 */
package com.mx.garralia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;

import com.mx.garralia.MxActionDefine;
import com.mx.garralia.net.BrowserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class AppUtils {
	public static final int NETWORK_STATE_NOT_CONNECTED = 0;
	public static final int NETWORK_STATE_CONNECT_WITH_WIF = 1;
	public static final int NETWORK_STATE_CONNECT_WITH_MOBILE = 2;

	public static int getNetworkState(Context context) {
		int type = BrowserUtils.getNetworkType(context);
		if (type == BrowserUtils.NETWORK_NONE) {
			return NETWORK_STATE_NOT_CONNECTED;
		}
		// NETWORK_NONE maps to 0 and ConnectivityManager.TYPE_WIFI maps to 1. Every other
		// connected type counts as mobile (2).
		return type == ConnectivityManager.TYPE_WIFI ? NETWORK_STATE_CONNECT_WITH_WIF : NETWORK_STATE_CONNECT_WITH_MOBILE;
	}

	public static boolean isNetworkAvailable(Context context) {
		return BrowserUtils.isNetworkAvailable(context);
	}

	public static Drawable loadDrawable(String pathOrUrl) {
		return BrowserUtils.loadDrawable(pathOrUrl);
	}

	public static byte[] bitmap2byte(Bitmap bm) {
		return BrowserUtils.bitmapToBytes(bm);
	}

	public static Bitmap resizeBitmap(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	public static void saveBitmapToFile(Bitmap bm, String path) {
		try {
			File f = new File(path);
			// Missing parent directories are created first so that opening the stream doesn't fail
			// on a new folder. An IOException is only printed, so callers get no sign that the
			// save failed.
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			FileOutputStream os = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setTileBackground(Resources res, int id, View view) {
		BrowserUtils.setBackground(res, id, view);
	}

	/** Asks the launcher for a home-screen shortcut that opens url in this browser. */
	public static void createShortcutIcon(Activity activity, String url, String title, int iconRes) {
		// The inner intent uses the browser's own open-URL action and is pinned to this package,
		// so the shortcut opens here rather than in a chooser.
		Intent open = new Intent(MxActionDefine.MX_OPEN_URL_ACTION, Uri.parse(url));
		open.setPackage(activity.getPackageName());
		// This is the launcher's install-shortcut broadcast, sent without expecting any reply. A
		// launcher that doesn't listen for it adds nothing.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(intent);
	}

	public static void shareMessage(Context context, String title, String url) {
		BrowserUtils.shareWebPage(context, title, url);
	}

	public static float getCurScreenWidth(Context context) {
		return BrowserUtils.getScreenWidth(context);
	}

	public static float getCurScreenHeight(Context context) {
		return BrowserUtils.getScreenHeight(context);
	}

	public static float getDentisy(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** "width*height" of the screen. */
	public static String getScreenResolution(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The size is in physical pixels for the current orientation, e.g. "1080*1920" in
		// portrait.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getSizeString(Context context, Long size) {
		// size must not be null, because it is unboxed here.
		return Formatter.formatFileSize(context, size.longValue());
	}

	/** A "yyyy-MM-dd HH:mm:ss" server time (GMT+8) in the local time zone. */
	public static String getLocalTime(Context context, String date) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parsing is read as GMT+8, and the output formatter uses the device's zone. So a time
			// of 08:00:00 shows as 00:00:00 on a device set to GMT.
			in.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			Date d = in.parse(date);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
		} catch (Exception e) {
			// Any parse failure returns the input unchanged. This includes null, since parse
			// throws on null.
			return date;
		}
	}
}
