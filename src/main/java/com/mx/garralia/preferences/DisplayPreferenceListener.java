package com.mx.garralia.preferences;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * Told when the display preferences (encoding, orientation, text size, underline) are attached.
 */
public interface DisplayPreferenceListener {
	void onDisplayPrefsAttached(PreferenceManager pm, PreferenceScreen screen);
}
