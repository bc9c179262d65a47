package com.mx.garralia.preferences;

import android.preference.PreferenceManager;

/**
 * Told when the action preferences (help, feedback, upgrade, default browser) are attached.
 */
public interface ActionPreferenceListener {
	void onActionPrefsAttached(PreferenceManager pm);
}
