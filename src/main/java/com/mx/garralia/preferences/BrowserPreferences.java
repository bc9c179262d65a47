package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.mx.garralia.multiplesdk.WebSettingsConfigurator2;
import com.mx.garralia.multiplesdk.WebViewSdkFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * The browser's settings: fields read from the default SharedPreferences; observers (the screens
 * and the web views' settings) are told when they are loaded again.
 */
public class BrowserPreferences extends Observable {
	/**
	 * Created on first getInstance; init must run before load, the getters or the putters, since
	 * they all need its context.
	 */
	private static BrowserPreferences instance = null;
	// the agents of the settings' ua_type values (the desktop one the quick dial's thumbnails use)
	private static final String DESKTOP_UA = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322)";
	private static final String IPHONE_UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 5_1 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B179 Safari/7534.48.3";

	private Context context;
	private SharedPreferences prefs;
	private WebSettingsConfigurator2 webSettingsConfigurator;
	private final HashMap<WebSettings, Observer> settingsObservers = new HashMap<WebSettings, Observer>();

	public String homepage = "mx://home";
	public String downloadsDir = "/sdcard/MxBrowser/Downloads/";
	public String openLinkMode = "current";
	public String underlineMode = "show";
	public String gestureTraceState = "open";
	public String defaultTextEncoding = null;
	public WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
	public String userAgent = null; // null: the web view's own
	public ScreenOrientation screenOrientation = ScreenOrientation.Auto;
	public SyncMode syncMode = SyncMode.Auto_WIFI;

	public boolean nightMode = false;
	public boolean nightModeEnabled = false;
	public boolean nightModeDialogNotPrompt = false;
	public int brightness = 50;
	public boolean favouriteMenu = false;
	public int toolbarMode = 0;
	public boolean toolbarVisible = true;
	public boolean showFullScreenTip = true;
	public boolean swipeGestureEnabled = true;
	public boolean cloudSyncEnabled = true;
	public boolean wifiOnlyTransfer = false;
	public boolean useMarket = true;
	public boolean defaultUpdateCheck = true;

	public boolean dataSaving = false;
	public boolean keepReadMode = false;
	public boolean useGateway = false;
	public boolean supportGate = true;
	public boolean preReadFlag = false;
	public boolean nextPageFlag = true;
	public boolean webviewLoadMode = false;
	public boolean forceNextPageDetection = false;
	public boolean limitNextPageDetection = true;

	public boolean pageUpEnabled = true;
	public boolean pageDownEnabled = true;
	public boolean volumeKeyPaging = false;
	public boolean sideToolbarEnabled = false;
	public int sideToolbarHeight = -1;
	public int toolbarOffset = 0;
	public int landscapeX = -1;
	public int landscapeY = -1;
	public int portraitX = -1;
	public int portraitY = -1;
	public int landscapeUpDownY = -1;
	public int portraitUpDownY = -1;

	public int voteState = 0;
	public int voteTotalDays = 0;
	public String lastUseDay = "";
	public String voteDelayDays = "7";
	public String voteMinDays = "7";
	public String voteLaterDays = "3";
	public String voteLaterCounts = "0";

	public static BrowserPreferences getInstance() {
		if (instance == null) {
			instance = new BrowserPreferences();
		}
		return instance;
	}

	private BrowserPreferences() {
	}

	public void init(Context ctx) {
		// The application context outlives any activity, so this long-lived instance keeps that
		// one; ctx itself is kept only when it has none.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Cleared so getPrefs opens the default preferences again for the new context.
		prefs = null;
		webSettingsConfigurator = WebViewSdkFactory.getInstance().getSettingsConfigurator();
		if (webSettingsConfigurator != null) {
			webSettingsConfigurator.configureContext(context);
		}
	}

	public void load() {
		load(PreferenceManager.getDefaultSharedPreferences(context));
	}

	public void loadFrom(SharedPreferences p) {
		load(p);
	}

	public void loadPreferences(SharedPreferences p) {
		load(p);
	}

	/**
	 * read every field again and tell the observers
	 */
	public void load(SharedPreferences p) {
		prefs = p;
		// Each read passes the field's current value as its default, so a missing key keeps the
		// value from the previous load, or the initial one.
		homepage = p.getString("default_homepage_setting", homepage);
		downloadsDir = p.getString("default_download_path", downloadsDir);
		openLinkMode = p.getString("browser_open_link_type", openLinkMode);
		underlineMode = p.getString("hide_underline", underlineMode);
		gestureTraceState = p.getString("gesture_trace_state", gestureTraceState);
		defaultTextEncoding = p.getString("default_text_encoding", defaultTextEncoding);
		// The "NORMAL" default covers only a missing key; a stored name that is not a TextSize
		// constant makes valueOf throw IllegalArgumentException.
		textSize = WebSettings.TextSize.valueOf(p.getString("text_size", "NORMAL"));
		String uaType = p.getString("ua_type", "android");
		// Any ua_type other than "desktop" or "iphone", including the default "android", gives
		// null, so the web view keeps its own agent.
		userAgent = "desktop".equals(uaType) ? DESKTOP_UA : "iphone".equals(uaType) ? IPHONE_UA : null;
		screenOrientation = ScreenOrientation.fromValue(p.getString("browser_screen_orientation_type", null));
		syncMode = SyncMode.fromValue(p.getString("sync_type", null));

		// Unlike the fields around it, night_mode falls back to false rather than the previous
		// value, and nightModeEnabled always follows it.
		nightMode = p.getBoolean("night_mode", false);
		nightModeEnabled = nightMode;
		nightModeDialogNotPrompt = p.getBoolean("night_mode_dialog_not_prompt", nightModeDialogNotPrompt);
		brightness = p.getInt("brightness", brightness);
		favouriteMenu = p.getBoolean("favourite_menu", favouriteMenu);
		toolbarMode = p.getInt("toolbar_mode", toolbarMode);
		toolbarVisible = p.getBoolean("toolbar_visible", toolbarVisible);
		showFullScreenTip = p.getBoolean("show_fullscreen_tip", showFullScreenTip);
		swipeGestureEnabled = p.getBoolean("swipe_gesture", swipeGestureEnabled);
		cloudSyncEnabled = p.getBoolean("cloud_tab_sync", cloudSyncEnabled);
		wifiOnlyTransfer = p.getBoolean("wifi_only_transfer", wifiOnlyTransfer);
		defaultUpdateCheck = p.getBoolean("browser_update_check", defaultUpdateCheck);

		dataSaving = p.getBoolean("save_flow_mode", dataSaving);
		keepReadMode = p.getBoolean("keep_read_mode", keepReadMode);
		useGateway = p.getBoolean("use_gateway", useGateway);
		preReadFlag = p.getBoolean("preread_mode", preReadFlag);
		nextPageFlag = p.getBoolean("next_page", nextPageFlag);
		webviewLoadMode = p.getBoolean("webview_load_mode", webviewLoadMode);

		sideToolbarEnabled = p.getBoolean("page_up_down", sideToolbarEnabled);
		volumeKeyPaging = p.getBoolean("page_up_down_volume", volumeKeyPaging);
		sideToolbarHeight = p.getInt("page_updown_sidetoolbar_height", sideToolbarHeight);
		landscapeX = p.getInt("page_landscape_updown_x", landscapeX);
		landscapeY = p.getInt("page_landscape_updown_y", landscapeY);
		portraitX = p.getInt("page_updown_x", portraitX);
		portraitY = p.getInt("page_updown_y", portraitY);

		voteState = p.getInt("browser_is_voted", voteState);
		voteTotalDays = p.getInt("browser_vote_total_days", voteTotalDays);
		lastUseDay = p.getString("browser_lastuse_day", lastUseDay);
		voteDelayDays = p.getString("browser_vote_delay_days", voteDelayDays);
		voteMinDays = p.getString("browser_vote_min_days", voteMinDays);
		voteLaterDays = p.getString("browser_vote_later_days", voteLaterDays);
		voteLaterCounts = p.getString("browser_vote_later_counts", voteLaterCounts);

		// The configurator gets the preferences before the observers run, because each observer's
		// update then calls its configureWebSettings.
		if (webSettingsConfigurator != null) {
			webSettingsConfigurator.configurePreferences(p);
		}
		// Observable.notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers();
	}

	/**
	 * load the settings again and apply them to the observers
	 */
	public void apply() {
		load();
	}

	/**
	 * back to the default settings
	 */
	public void resetSettings(Context ctx) {
		// commit writes synchronously, so the keys are gone before the load below reads them.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
		// A fresh instance carries the field initializers' values; only public non-static fields
		// are copied, so context, prefs, the configurator and the registered observers are kept.
		BrowserPreferences defaults = new BrowserPreferences();
		for (Field f : BrowserPreferences.class.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isPublic(m) && !Modifier.isStatic(m)) {
				try {
					f.set(this, f.get(defaults));
				} catch (IllegalAccessException e) {
				}
			}
		}
		// With every key cleared, each read falls back to the defaults just copied in, and the
		// observers are told.
		load(PreferenceManager.getDefaultSharedPreferences(ctx));
	}

	public void clearCache(Context ctx) {
		WebView w = new WebView(ctx);
		w.clearCache(true);
		w.destroy();
	}

	public void clearSessions() {
		CookieManager.getInstance().removeSessionCookie();
	}

	public void clearCookies(Context ctx) {
		CookieManager.getInstance().removeAllCookie();
	}

	public void clearFormData() {
		WebViewDatabase.getInstance(context).clearFormData();
	}

	public void clearPasswords(Context ctx) {
		WebViewDatabase db = WebViewDatabase.getInstance(ctx);
		db.clearUsernamePassword();
		db.clearHttpAuthUsernamePassword();
	}

	/**
	 * Opens the default preferences lazily; this needs the context set by init.
	 */
	private SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// These writes change neither the public fields nor the observers until load or apply runs
		// again.
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	public void putString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public void setInt(String key, int value) {
		putInt(key, value);
	}

	public void setString(String key, String value) {
		putString(key, value);
	}

	public WebSettingsConfigurator2 getWebSettingsConfigurator() {
		return webSettingsConfigurator;
	}

	public boolean showSecurityWarnings() {
		return getPrefs().getBoolean("show_security_warnings", true);
	}

	/**
	 * keep the web view's settings in step with these settings; call update on the result to apply them now
	 */
	public Observer applyTo(WebSettings settings) {
		// At most one observer per WebSettings: an earlier one is removed so update does not run
		// twice for the same settings.
		Observer old = settingsObservers.get(settings);
		if (old != null) {
			deleteObserver(old);
		}
		Observer o = new WebSettingsObserver(settings);
		settingsObservers.put(settings, o);
		addObserver(o);
		return o;
	}

	public Observer bindSettings(WebSettings settings) {
		return applyTo(settings);
	}

	public Observer forSettings(WebSettings settings) {
		return applyTo(settings);
	}

	/**
	 * Without this, the settings stay referenced by the map and by the observer list.
	 */
	public void releaseWebSettings(WebSettings settings) {
		Observer o = settingsObservers.remove(settings);
		if (o != null) {
			deleteObserver(o);
		}
	}

	public void clearSettings(WebSettings settings) {
		releaseWebSettings(settings);
	}

	/**
	 * One per WebSettings; update casts the Observable, so it must only be registered with a
	 * BrowserPreferences.
	 */
	static final class WebSettingsObserver implements Observer {
		final WebSettings settings;

		WebSettingsObserver(WebSettings settings) {
			this.settings = settings;
		}

		@Override
		public void update(Observable observable, Object obj) {
			BrowserPreferences p = (BrowserPreferences) observable;
			// JavaScript is turned on at every update, whatever the settings hold.
			settings.setJavaScriptEnabled(true);
			// A null encoding leaves the web view's current encoding in place.
			if (p.defaultTextEncoding != null) {
				settings.setDefaultTextEncodingName(p.defaultTextEncoding);
			}
			settings.setTextSize(p.textSize);
			// A null agent makes WebSettings fall back to the system default agent.
			settings.setUserAgentString(p.userAgent);
			// Runs last, so the configurator can override any value set above.
			if (p.webSettingsConfigurator != null) {
				p.webSettingsConfigurator.configureWebSettings(settings);
			}
		}
	}
}
