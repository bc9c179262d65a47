package com.mx.garralia.preferences;

import android.preference.PreferenceManager;

/**
 * Takes the preference manager whose values are loaded when the settings screen pauses.
 */
public interface PreferenceManagerSetter {
	/**
	 * Implementers keep pm so its values can be loaded when the screen pauses.
	 */
	void onPrefManagerSet(PreferenceManager pm);
}
