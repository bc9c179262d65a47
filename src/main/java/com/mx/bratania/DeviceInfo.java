/*
 * Reads device and app facts for a given Android context: the current locale's country and
 * language codes, this package's version code and name, the manufacturer and the SDK level. Both
 * version getters share one package lookup that yields null when the package cannot be found, and
 * in that case they fall back to 1 and "1.0".
 */
package com.mx.bratania;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

	private static final String TAG = DeviceInfo.class.getSimpleName();

	public static String getCountry2(Context context) {
		Locale locale = getLocale(context);
		String value = locale.getCountry();
		return value;
	}
	
	public static String getLanguage3(Context context) {
		Locale locale = getLocale(context);
		String value = locale.getLanguage();
		return value;
	}

	private static Locale getLocale(Context context) {
		// Takes the locale from the resources' current configuration, so it follows whatever
		// configuration those resources hold at call time.
		return context.getResources().getConfiguration().locale;
	}

	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo2(context);
		// Falls back to 1 when the lookup failed and returned null.
		return packageInfo != null ? packageInfo.versionCode : 1;
	}

	public static String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo2(context);
		return packageInfo != null ? packageInfo.versionName
				: "1.0";
	}

	private static PackageInfo getPackageInfo2(Context context) {
		// Queries the app's own package name.
		return queryPackageInfo(context, context.getPackageName());
	}

	private static PackageInfo queryPackageInfo(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
			// data.
			int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
			packageInfo = packageManager.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			e.printStackTrace();
		}
		// Null after a NameNotFoundException; otherwise the looked-up info.
		return packageInfo;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
