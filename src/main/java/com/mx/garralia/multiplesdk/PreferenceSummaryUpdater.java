/*
 * Makes the default zoom and flash controls preferences show the readable label of their current
 * value as their summary. setupPreferences loads the screen, fills both summaries from the stored
 * values and sends their changes to the given listener. onPreferenceChange then refreshes the
 * summary that changed and reports whether it handled the key.
 */
package com.mx.garralia.multiplesdk;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mx.garralia.tablet.R;

public final class PreferenceSummaryUpdater implements PreferenceSetupHook
{
    @Override
    public final void setupPreferences(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener onPrefChange)
    {
        // The screen has to be loaded first, because both findPreference lookups below depend on
        // it.
        prefActivity.addPreferencesFromResource(R.xml.browser_preferences_v8);
        // Gets the summary of the default zoom preference and registers for any changes of
        // that preference.
        Preference pref = prefActivity.findPreference("default_zoom");
        // A missing stored value is passed as null, which matches no entry and gives an empty
        // summary.
        pref.setSummary(describeZoom(prefActivity, prefActivity.getPreferenceScreen().getSharedPreferences().getString("default_zoom", null)));
        pref.setOnPreferenceChangeListener(onPrefChange);
        pref = prefActivity.findPreference("flash_controls");
        pref.setSummary(describeFlashControls(prefActivity, prefActivity.getPreferenceScreen().getSharedPreferences().getString("flash_controls", null)));
        pref.setOnPreferenceChangeListener(onPrefChange);
    }

    @Override
    public final boolean onPreferenceChange(Activity prefActivity, Preference pref, Object objValue)
    {
        // Update the preference summaries with the new values.
        if (pref.getKey().equals("default_zoom"))
        {
            pref.setSummary(describeZoom(prefActivity, (String) objValue));
        } else if (pref.getKey().equals("flash_controls"))
        {
            pref.setSummary(describeFlashControls(prefActivity, (String) objValue));
        } else
        {
            // Returning false tells the caller that this key was not handled here.
            return false;
        }
        return true;
    }

    /**
     * Finds the index of the key in the values array and returns the label at the same index; for
     * example, the third value gives the third label. Arrays of unequal length, or a key not in
     * the array, give an empty string.
     */
    private static CharSequence describeZoom(Activity activity, String key)
    {
        CharSequence[] descriptions = activity.getResources().getTextArray(R.array.pref_default_zoom_choices);
        CharSequence[] values = activity.getResources().getTextArray(R.array.pref_default_zoom_values);
        // The two arrays are of equal size and should be the same length always.
        if (descriptions.length != values.length)
        {
            return "";
        }
        for (int n = 0; n < values.length; n++)
        {
            if (values[n].equals(key))
            {
                return descriptions[n];
            }
        }
        return "";
    }

    /**
     * Does the same index lookup as describeZoom, using the flash control arrays.
     */
    private static CharSequence describeFlashControls(Activity activity, String key)
    {
        CharSequence[] descriptions = activity.getResources().getTextArray(R.array.pref_flash_controls_choices);
        CharSequence[] values = activity.getResources().getTextArray(R.array.pref_flash_controls_values);
        // The two arrays are of equal size and should be the same length always.
        if (descriptions.length != values.length)
        {
            return "";
        }
        for (int n = 0; n < values.length; n++)
        {
            if (values[n].equals(key))
            {
                return descriptions[n];
            }
        }
        return "";
    }
}
