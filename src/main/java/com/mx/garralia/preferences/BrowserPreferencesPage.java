/*
 * Settings screen for the browser, built in one of two ways. On the tablet10 layout it uses
 * preference headers; otherwise it uses a single list, which an optional SDK hook can build
 * instead of the XML resource. However the preferences get attached, the same helpers fill
 * summaries from stored values and register this activity as change and click listener. Each
 * attach path also records the PreferenceManager that change handling uses later. Changes update
 * summaries, orientation or dependent entries, keys left unhandled go to the hook, and on pause
 * the stored values are reloaded into the BrowserPreferences singleton.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.ResourceManager;
import com.mx.garralia.multiplesdk.PreferenceSetupHook;
import com.mx.garralia.multiplesdk.WebViewSdkFactory;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.StringUtils;

import java.util.List;

public class BrowserPreferencesPage extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, PreferenceManagerListener, SyncPreferenceListener, DisplayPreferenceListener, ActionPreferenceListener, PreferenceManagerSetter {
	/**
	 * Set only on the non-tablet path; null when no SDK helper exists, and then onPreferenceChange
	 * rejects any key it does not accept itself.
	 */
	public PreferenceSetupHook sdkPlugin;
	/**
	 * Manager that onPreferenceChange and onPause read from. It is set at the end of onCreate on
	 * the non-tablet path, or by the attach callbacks, and stays null until one of them runs.
	 */
	private PreferenceManager prefManager;
	private boolean headersBuilt = false;

	@Override
	public void onBuildHeaders(List target) {
		Log.e("BrowserPreferencesPage", "onBuildHeaders");
		this.headersBuilt = true;
		// Headers come from the resource only on the tablet layout; on other layouts onCreate
		// fills the screen itself.
		if(BrowserPreferencesPage.isTabletLayout()) {
		    this.loadHeadersFromResource(R.xml.preference_headers, target);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation orientation = BrowserPreferences.getInstance().screenOrientation;
		// Orientation is applied before any preferences are added, using the value
		// BrowserPreferences already holds.
		this.applyOrientation(orientation);
		if(!BrowserPreferencesPage.isTabletLayout()) {
			this.sdkPlugin = WebViewSdkFactory.getInstance().getSdkHelper();
			// The hook, when present, builds the screen and receives this activity in both
			// arguments; otherwise the bundled XML is used.
			if(this.sdkPlugin != null) {
				this.sdkPlugin.setupPreferences(this, this);
			} else {
				this.addPreferencesFromResource(R.xml.browser_preferences);
			}

			// Each helper expects its keys to exist in the screen. findPreference returns null for
			// a missing key, and the chained setter calls would then throw a NullPointerException.
			this.initDisplaySummaries(this.getPreferenceManager(), this.getPreferenceScreen());
			PreferenceManager preferenceManager = this.getPreferenceManager();
			this.getPreferenceScreen();
			this.bindClearListeners(preferenceManager);
			this.initSyncAndPathSummaries(this.getPreferenceManager(), this.getPreferenceScreen());
			PreferenceManager preferenceManager1 = this.getPreferenceManager();
			this.getPreferenceScreen();
			this.bindActionListeners(preferenceManager1);
			this.prefManager = this.getPreferenceManager();
		}
	}

	private static boolean isTabletLayout() {
		// True only when AppConfig.sourceType is exactly "tablet10".
		return AppConfig.sourceType.equals("tablet10");
	}

	private void bindClearListeners(PreferenceManager manager) {
		// Both keys are handled in onPreferenceChange: a reset set to true closes the page, and
		// clearing all disables the individual privacy entries.
		manager.findPreference("reset_default_preferences").setOnPreferenceChangeListener(this);
		manager.findPreference("privacy_clear_all").setOnPreferenceChangeListener(this);
	}

	private void initSyncAndPathSummaries(PreferenceManager manager, PreferenceScreen screen) {
		Preference syncPreference = manager.findPreference("sync_type");
		// The summary shows the label for the stored sync value, or empty text when nothing is
		// stored or the value has no matching entry.
		syncPreference.setSummary(this.syncTypeLabel(screen.getSharedPreferences().getString("sync_type", null)));
		syncPreference.setOnPreferenceChangeListener(this);
		Preference pathPreference = manager.findPreference("default_download_path");
		// With no stored path, the built-in downloads folder is used, and BrowserUtils formats it
		// for display.
		String path = screen.getSharedPreferences().getString("default_download_path", "/sdcard/MxBrowser/Downloads/");
		pathPreference.setSummary(BrowserUtils.formatDownloadPath(screen.getSharedPreferences(), path));
		pathPreference.setOnPreferenceChangeListener(this);
		Preference homepagePreference = manager.findPreference("default_homepage_setting");
		AppConfig.getInstance();
		// The homepage summary comes from the in-memory BrowserPreferences value rather than this
		// screen's shared preferences, normalized the same way DefaultHomePagePreference stores
		// it.
		homepagePreference.setSummary(AppConfig.normalizeUrl(BrowserPreferences.getInstance().homepage));
		homepagePreference.setOnPreferenceChangeListener(this);
	}

	private void initDisplaySummaries(PreferenceManager manager, PreferenceScreen screen) {
		Preference encodingPreference = manager.findPreference("default_text_encoding");
		String defaultEncoding = screen.getSharedPreferences().getString("default_text_encoding", null);
		// Entries and values are parallel arrays. If values[2] equals the stored encoding,
		// entries[2] becomes the summary. A null or unmatched value, or arrays of different
		// length, leave the summary empty.
		CharSequence[] entries = this.getResources().getTextArray(R.array.pref_default_text_encoding_choices);
		CharSequence[] values = this.getResources().getTextArray(R.array.pref_default_text_encoding_values);
		CharSequence encodingSummary = "";
		if(entries.length == values.length) {
			for(int i = 0; i < values.length; ++i) {
				if(values[i].equals(defaultEncoding)) {
					encodingSummary = entries[i];
					break;
				}
			}
		}

		encodingPreference.setSummary(encodingSummary);
		encodingPreference.setOnPreferenceChangeListener(this);
		manager.findPreference("browser_screen_orientation_type").setOnPreferenceChangeListener(this);
		Preference openLinkPreference = manager.findPreference("browser_open_link_type");
		// A ListPreference shows its own current entry; any other preference type gets an empty
		// summary.
		openLinkPreference.setSummary(openLinkPreference instanceof ListPreference ? ((ListPreference)openLinkPreference).getEntry() : "");
		openLinkPreference.setOnPreferenceChangeListener(this);
		Preference textSizePreference = manager.findPreference("text_size");
		textSizePreference.setSummary(this.textSizeLabel(screen.getSharedPreferences().getString("text_size", null)));
		textSizePreference.setOnPreferenceChangeListener(this);
		Preference underlinePreference = manager.findPreference("hide_underline");
		underlinePreference.setSummary(this.hideUnderlineLabel(screen.getSharedPreferences().getString("hide_underline", null)));
		underlinePreference.setOnPreferenceChangeListener(this);
	}

	private void bindActionListeners(PreferenceManager manager) {
		manager.findPreference("pref_help").setOnPreferenceClickListener(this);
		manager.findPreference("pref_feedback").setOnPreferenceClickListener(this);
		manager.findPreference("pref_upgrade").setOnPreferenceClickListener(this);
		CheckBoxPreference defaultBrowserPreference = (CheckBoxPreference)manager.findPreference("set_default_browser");
		// Ticked when a default browser exists with type 0 or 1, and unticked when there is no
		// default at all. When a default of another type exists, the checkbox keeps its stored
		// state.
		if(BrowserUtils.hasDefaultBrowser(this) && (BrowserUtils.getDefaultBrowserType(this) == 1 || BrowserUtils.getDefaultBrowserType(this) == 0)) {
			defaultBrowserPreference.setChecked(true);
		}

		if(!BrowserUtils.hasDefaultBrowser(this)) {
			defaultBrowserPreference.setChecked(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!BrowserPreferencesPage.isTabletLayout()) {
			// Reloading here makes edits take effect once the page is left. The tablet layout uses
			// the recorded manager and loads nothing if none was attached.
			BrowserPreferences.getInstance().loadFrom(this.getPreferenceScreen().getSharedPreferences());
		} else if(this.prefManager != null) {
			BrowserPreferences.getInstance().loadFrom(this.prefManager.getSharedPreferences());
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true accepts the new value. After the reset branch, control falls through to
		// the hook at the end, so the page closes on true but the change is accepted only if the
		// hook accepts it.
		if(preference.getKey().equals("reset_default_preferences")) {
			if((Boolean)newValue) {
				this.finish();
			}
		} else {
			if(preference.getKey().equals("hide_underline")) {
				preference.setSummary(this.hideUnderlineLabel((String)newValue));
				return true;
			}
			if(preference.getKey().equals("text_size")) {
				preference.setSummary(this.textSizeLabel((String)newValue));
				return true;
			}
			if(preference.getKey().equals("default_text_encoding")) {
				preference.setSummary((String)newValue);
				return true;
			}
			if(preference.getKey().equals("browser_screen_orientation_type")) {
				// The value is committed before the change is accepted, so the reload on the next
				// line already sees it and the new orientation applies at once.
				PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit()
						.putString("browser_screen_orientation_type", (String)newValue).commit();
				BrowserPreferences.getInstance().loadFrom(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()));
				this.applyOrientation(BrowserPreferences.getInstance().screenOrientation);
				return true;
			}
			if(preference.getKey().equals("sync_type")) {
				preference.setSummary(this.syncTypeLabel((String)newValue));
				return true;
			}
			if(preference.getKey().equals("default_download_path")) {
				preference.setSummary((String)newValue);
				return true;
			}
			if(preference.getKey().equals("ua_type")) {
				preference.setSummary(BrowserUtils.getUaTypeSummary(this.getBaseContext(), (String)newValue));
				return true;
			}
			if(preference.getKey().equals("default_homepage_setting")) {
				AppConfig.getInstance();
				preference.setSummary(AppConfig.normalizeUrl((String)newValue));
				return true;
			}
			// Disables the five individual clear entries, then falls through to the hook like the
			// reset key; prefManager must already be set here.
			if(preference.getKey().equals("privacy_clear_all")) {
				this.prefManager.findPreference("privacy_clear_cache").setEnabled(false);
				this.prefManager.findPreference("privacy_clear_cookies").setEnabled(false);
				this.prefManager.findPreference("privacy_clear_history").setEnabled(false);
				this.prefManager.findPreference("privacy_clear_form_data").setEnabled(false);
				this.prefManager.findPreference("privacy_clear_passwords").setEnabled(false);
			} else if(preference.getKey().equals("browser_open_link_type")) {
				// Choosing "default" on SDK 8 or later forces webview_load_mode off in
				// BrowserPreferences. On non-tablet layouts the matching checkbox is also unticked
				// so the screen agrees.
				if(((String)newValue).equals("default") && AppConfig.sdkInt >= 8) {
					BrowserPreferences.getInstance().putBoolean("webview_load_mode", false);
					if(!BrowserPreferencesPage.isTabletLayout()) {
						((CheckBoxPreference)this.prefManager.findPreference("webview_load_mode")).setChecked(false);
					}
				}
				return true;
			}
		}

		// Keys not handled above, plus the reset and clear-all keys, are decided by the hook; with
		// no hook the change is rejected.
		return this.sdkPlugin != null ? this.sdkPlugin.onPreferenceChange(this, preference, newValue) : false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if("pref_help".equals(key)) {
			// Help and feedback both open their URL and close the settings page.
			this.openUrlAndFinish(AppConfig.getInstance().getHelpUrl());
		} else if("pref_feedback".equals(key)) {
			this.openUrlAndFinish(AppConfig.getFeedbackUrl());
		} else if("pref_upgrade".equals(key)) {
			// Without a network only a long toast is shown and the page stays open.
			if(!BrowserUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.network_unavailable, 1).show();
			} else {
				PageViewTracker.getInstance();
				PageViewTracker.trackPageView("dialog://upgrade_app");
				// A newer build is known when the stored new_version exceeds this build's
				// versionCode: 120 against 118 shows the changelog dialog. Equal or lower shows a
				// toast, requests the update resource download and closes the page.
				if(BrowserPreferences.getInstance().getInt("new_version", 0) > AppConfig.versionCode) {
					String updateUrl = BrowserPreferences.getInstance().getString("new_version_url", null);
					// With no stored download URL nothing happens, even though a newer version is
					// recorded.
					if(updateUrl != null) {
						String changelog = BrowserPreferences.getInstance().getString("new_version_changelog", null);
						TextView changelogView = new TextView(this);
						changelogView.setText(StringUtils.formatText(changelog));
						changelogView.setMovementMethod(ScrollingMovementMethod.getInstance());
						// -1 is 0xFFFFFFFF, opaque white text.
						changelogView.setTextColor(-1);
						new AlertDialog.Builder(this).setTitle(R.string.update_title).setIcon(R.drawable.icon)
								.setView(changelogView).setPositiveButton(R.string.ok, new UpgradeDownloadListener(this, updateUrl))
								.setNegativeButton(R.string.cancel, new UpgradeDismissListener(this))
								.setOnCancelListener(new UpgradeCancelListener(this))
								.show();
					}
				} else {
					Toast.makeText(this, R.string.browser_update_tip, 0).show();
					ResourceManager.getInstance().downloadResource(AppConfig.updateUrl, false, AppConfig.getInstance().getLanguage2());
					this.finish();
				}
			}
		}

		// Every click is reported as handled, whether or not the key matched.
		return true;
	}

	private void openUrlAndFinish(String url) {
		BrowserUtils.openUrl(this, url);
		this.finish();
	}

	/**
	 * Maps a stored value to its label through the parallel choice and value arrays, as in
	 * initDisplaySummaries. The result is empty text when the value is null or unmatched, or when
	 * the arrays differ in length.
	 */
	private CharSequence hideUnderlineLabel(String value)
	{
		CharSequence[] entries = this.getResources().getTextArray(R.array.pref_default_hide_underline_choices);
		CharSequence[] values = this.getResources().getTextArray(R.array.pref_default_hide_underline_values);
		if(entries.length == values.length)
		{
			for(int i = 0; i < values.length; ++i)
			{
				if(values[i].equals(value))
				{
					return entries[i];
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * Same lookup as hideUnderlineLabel, over the sync arrays.
	 */
	private CharSequence syncTypeLabel(String value)
	{
		CharSequence[] entries = this.getResources().getTextArray(R.array.pref_sync_choices);
		CharSequence[] values = this.getResources().getTextArray(R.array.pref_sync_values);
		if(entries.length == values.length)
		{
			for(int i = 0; i < values.length; ++i)
			{
				if(values[i].equals(value))
				{
					return entries[i];
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * Same lookup as hideUnderlineLabel, over the text size arrays.
	 */
	private CharSequence textSizeLabel(String value)
	{
		CharSequence[] entries = this.getResources().getTextArray(R.array.pref_text_size_choices);
		CharSequence[] values = this.getResources().getTextArray(R.array.pref_text_size_values);
		if(entries.length == values.length)
		{
			for(int i = 0; i < values.length; ++i)
			{
				if(values[i].equals(value))
				{
					return entries[i];
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * 2, 0 and 1 are ActivityInfo SCREEN_ORIENTATION_USER, LANDSCAPE and PORTRAIT. Any value other
	 * than Auto or Landscape, including null, gives portrait.
	 */
	private void applyOrientation(ScreenOrientation orientation) {
		if(orientation == ScreenOrientation.Auto) {
			this.setRequestedOrientation(2);
		} else if(orientation == ScreenOrientation.Landscape) {
			this.setRequestedOrientation(0);
		} else {
			this.setRequestedOrientation(1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		PageViewTracker.getInstance();
		// Paired with onActivityStop in onStop, so the tracker sees each visible period of the
		// page.
		PageViewTracker.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PageViewTracker.getInstance();
		PageViewTracker.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onPrefManagerAttached(PreferenceManager pm) {
		// Each attach callback records the manager for onPreferenceChange and onPause, then runs
		// the setup that onCreate does for that part of the screen.
		this.prefManager = pm;
		this.bindClearListeners(pm);
	}

	@Override
	public final void onSyncPrefsAttached(PreferenceManager pm, PreferenceScreen screen) {
		this.prefManager = pm;
		this.initSyncAndPathSummaries(pm, screen);
	}

	@Override
	public final void onDisplayPrefsAttached(PreferenceManager pm, PreferenceScreen screen) {
		this.prefManager = pm;
		this.initDisplaySummaries(pm, screen);
	}

	@Override
	public final void onActionPrefsAttached(PreferenceManager pm) {
		this.prefManager = pm;
		this.bindActionListeners(pm);
	}

	@Override
	public final void onPrefManagerSet(PreferenceManager pm) {
		this.prefManager = pm;
	}
}
