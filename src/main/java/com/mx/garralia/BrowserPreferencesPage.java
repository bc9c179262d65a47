/*
 * Shows the browser settings screen built from the browser_preferences XML resource and keeps each
 * entry's summary line in step with its value. Summaries for list settings are found by looking
 * the stored value up in a values array and taking the label at the same index in a parallel
 * choices array. onCreate fills every summary from SharedPreferences and registers this activity
 * as the change listener, and onPreferenceChange recomputes the summary for whichever key changed.
 * On each pause the saved SharedPreferences are loaded into BrowserPreferences.
 */
package com.mx.garralia;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.garralia.preferences.BrowserPreferences;

public class BrowserPreferencesPage extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    // Key for the settings' value
    public static final String PREF_TEXT_SIZE = "text_size";
    public static final String PREF_DEFAULT_ZOOM = "default_zoom";
    public static final String PREF_DEFAULT_TEXT_ENCODING = "default_text_encoding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.browser_preferences);
        // Every key looked up in this method must exist in the XML, because each result is used
        // without a null check.
        Preference resetPref = findPreference("reset_default_preferences");
        resetPref.setOnPreferenceChangeListener(this);
        Preference zoomPref = findPreference(PREF_DEFAULT_ZOOM);
        // The stored value defaults to null here, so an unset zoom finds no match and the summary
        // is empty.
        zoomPref.setSummary(getZoomType(getPreferenceScreen().getSharedPreferences().getString(PREF_DEFAULT_ZOOM, null)));
        zoomPref.setOnPreferenceChangeListener(this);

        Preference encodePref = findPreference(PREF_DEFAULT_TEXT_ENCODING);
        encodePref.setSummary(getTextEncodingType(getPreferenceScreen().getSharedPreferences().getString(
                PREF_DEFAULT_TEXT_ENCODING,
                null)));
        encodePref.setOnPreferenceChangeListener(this);

        Preference searChengineprePref = findPreference("search_engine_type_2");
        searChengineprePref.setSummary(getSearchEngineType(getPreferenceScreen().getSharedPreferences().getString(
                "search_engine_type_2",
                null)));
        searChengineprePref.setOnPreferenceChangeListener(this);

        Preference syncPref = findPreference("sync_type");
        syncPref.setSummary(getSyncType(getPreferenceScreen().getSharedPreferences().getString("sync_type", null)));
        syncPref.setOnPreferenceChangeListener(this);

        Preference downloadPref = findPreference("default_download_path");
        String strValue = getPreferenceScreen().getSharedPreferences().getString("default_download_path",
                "MxBrowser/Downloads");
        downloadPref.setSummary(strValue);
        downloadPref.setOnPreferenceChangeListener(this);

        Preference mHomePagePreference = findPreference("default_homepage_setting");
        String curHomePageString = getPreferenceScreen().getSharedPreferences().getString("default_homepage_setting",
                "mx://home");
        if (curHomePageString.length() == 0) {
            curHomePageString = "mx://home";
        } else if (!(curHomePageString.startsWith("http://") || curHomePageString.startsWith("https://")
                || curHomePageString.startsWith("mx://") || curHomePageString.startsWith("ftp://")
                || curHomePageString.startsWith("mms://") || curHomePageString.startsWith("stp://"))) {
            // no scheme: default to http:
            curHomePageString = "http://" + curHomePageString;
        }
        mHomePagePreference.setSummary(curHomePageString);
        mHomePagePreference.setOnPreferenceChangeListener(this);

        // User Agent
        Preference uaPre = findPreference("ua_type");
        // An unset user agent falls back to the empty key, which gives a label only if the values
        // array holds an empty entry.
        String defaultKey = getPreferenceScreen().getSharedPreferences().getString("ua_type", "");
        uaPre.setSummary(getUserAgentName(defaultKey));
        uaPre.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, so changes made on this screen reach BrowserPreferences as soon as
        // it leaves the foreground.
        super.onPause();
        // after the preference settings changed,save them to global configuration defaults
        BrowserPreferences.getInstance().loadFrom(getPreferenceScreen().getSharedPreferences());
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue) {
        // Returning true accepts and saves the new value; returning false rejects it, which
        // happens for the reset switch and for any key not listed here.
        if (pref.getKey().equals("reset_default_preferences")) {
            Boolean flagRest = (Boolean) objValue;
            // A checked reset switch closes the screen; the change is still rejected by the final
            // return false.
            if (flagRest) {
                finish();
            }
        } else if (pref.getKey().equals("text_size")) {
            pref.setSummary(getVisualTextSizeName((String) objValue));
            return true;
        } else if (pref.getKey().equals(PREF_DEFAULT_TEXT_ENCODING)) {
            // The encoding summary shows the raw value rather than a label from the choices array.
            pref.setSummary((String) objValue);
            return true;
        } else if (pref.getKey().equals(PREF_DEFAULT_ZOOM)) {
            pref.setSummary(getZoomType((String) objValue));
            return true;

        } else if (pref.getKey().equals("search_engine_type_2")) {
            pref.setSummary(getSearchEngineType((String) objValue));
            return true;
        } else if (pref.getKey().equals("sync_type")) {
            pref.setSummary(getSyncType((String) objValue));
            return true;
            // download path
        } else if (pref.getKey().equals("default_download_path")) {
            // The path is shown under /sdcard/, e.g. a value of Downloads shows as
            // /sdcard/Downloads.
            pref.setSummary("/sdcard/" + (String) objValue);
            return true;
        } else if (pref.getKey().equals("ua_type")) {
            pref.setSummary(getUserAgentName((String) objValue));
            return true;
            // home page
        } else if (pref.getKey().equals("default_homepage_setting")) {
            String mTempText = (String) objValue;
            if (mTempText.length() == 0) {
                mTempText = "mx://home";
            } else if (!(mTempText.startsWith("http://") || mTempText.startsWith("mx://")
                    || mTempText.startsWith("https://") || mTempText.startsWith("ftp://")
                    || mTempText.startsWith("mms://") || mTempText.startsWith("stp://"))) {
                // no scheme: default to http:
                mTempText = "http://" + mTempText;
            }
            pref.setSummary(mTempText);
            return true;
        }

        return false;
    }

    /**
     * Maps a user-agent value to its label: finds the first index where pref_ua_values equals key
     * and returns pref_ua_choices at that index, e.g. a key at index 1 returns the second label.
     * Returns an empty string when nothing matches, when key is null, or when the two arrays
     * differ in length, in which case no search is done.
     */
    private CharSequence getUserAgentName(String key) {
        CharSequence[] listName, listValue;
        listName = getResources().getTextArray(R.array.pref_ua_choices);
        listValue = getResources().getTextArray(R.array.pref_ua_values);
        CharSequence result = "";
        if (listName.length == listValue.length) {
            for (int i = 0; i < listValue.length; i++) {
                if (listValue[i].equals(key)) {
                    result = listName[i];
                    break;
                }
            }
        }

        return result;

    }

    /**
     * Same lookup over the text size arrays; an unmatched key yields an empty summary.
     */
    private CharSequence getVisualTextSizeName(String key) {
        CharSequence[] listName, listValue;
        listName = getResources().getTextArray(R.array.pref_text_size_choices);
        listValue = getResources().getTextArray(R.array.pref_text_size_values);
        CharSequence result = "";
        if (listName.length == listValue.length) {
            for (int i = 0; i < listValue.length; i++) {
                if (listValue[i].equals(key)) {
                    result = listName[i];
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same lookup over the zoom arrays; used both at startup and on change.
     */
    private CharSequence getZoomType(String key) {
        CharSequence[] listName, listValue;
        listName = getResources().getTextArray(R.array.pref_default_zoom_choices);
        listValue = getResources().getTextArray(R.array.pref_default_zoom_values);
        CharSequence result = "";
        if (listName.length == listValue.length) {
            for (int i = 0; i < listValue.length; i++) {
                if (listValue[i].equals(key)) {
                    result = listName[i];
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same lookup over the encoding arrays; only the startup summary uses it.
     */
    private CharSequence getTextEncodingType(String key) {
        CharSequence[] listName, listValue;

        listName = getResources().getTextArray(R.array.pref_default_text_encoding_choices);
        listValue = getResources().getTextArray(R.array.pref_default_text_encoding_values);
        CharSequence result = "";
        if (listName.length == listValue.length) {
            for (int i = 0; i < listValue.length; i++) {
                if (listValue[i].equals(key)) {
                    result = listName[i];
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same lookup over the search engine arrays.
     */
    private CharSequence getSearchEngineType(String key) {
        CharSequence[] listName, listValue;
        listName = getResources().getTextArray(R.array.pref_search_engine_choices);
        listValue = getResources().getTextArray(R.array.pref_search_engine_values);
        CharSequence result = "";
        if (listName.length == listValue.length) {
            for (int i = 0; i < listValue.length; i++) {
                if (listValue[i].equals(key)) {
                    result = listName[i];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same lookup over the sync arrays.
     */
    private CharSequence getSyncType(String key) {
        CharSequence[] listName, listValue;
        listName = getResources().getTextArray(R.array.pref_sync_choices);
        listValue = getResources().getTextArray(R.array.pref_sync_values);
        CharSequence result = "";
        if (listName.length == listValue.length) {
            for (int i = 0; i < listValue.length; i++) {
                if (listValue[i].equals(key)) {
                    result = listName[i];
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Shows a short toast naming the clicked key; returning true marks the click as handled.
        Toast.makeText(this, "PreferenceClick" + preference.getKey(), Toast.LENGTH_SHORT).show();
        return true;
    }

}
