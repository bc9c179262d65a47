/*
 * Static helpers that each write one value and commit it synchronously; the first two use the
 * context's default preferences, the last a given preferences object.
 */
package com.mx.calnovan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class CloudPrefs {

	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
