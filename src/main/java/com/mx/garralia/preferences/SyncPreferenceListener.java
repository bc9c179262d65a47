package com.mx.garralia.preferences;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * Told when the sync, download path and home page preferences are attached.
 */
public interface SyncPreferenceListener {
	void onSyncPrefsAttached(PreferenceManager pm, PreferenceScreen screen);
}
