package com.mx.garralia.multiplesdk;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Hook for setting up and processing preference activities.
 */
public interface PreferenceSetupHook
{
    /**
     * Setups up the preferences for the given preference activity.
     */
    void setupPreferences(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener onPrefChange);

    /**
     * Callback on a preference change.
     * 
     * @return True if the event was handled.
     */
    boolean onPreferenceChange(Activity prefActivity, Preference pref, Object objValue);
}
