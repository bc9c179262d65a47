package com.mx.garralia.preferences;

import android.preference.PreferenceManager;

/**
 * Told when the preference manager of a settings part (clear, reset) is attached.
 */
public interface PreferenceManagerListener {
	void onPrefManagerAttached(PreferenceManager pm);
}
