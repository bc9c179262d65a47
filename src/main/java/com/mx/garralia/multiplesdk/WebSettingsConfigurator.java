/*
 * Holds WebView settings values and applies them to WebSettings objects. The values come from
 * field defaults, from configureContext for storage paths, cache size and page cache capacity, and
 * from configurePreferences for zoom, plugin and load options. configureWebSettings copies the
 * current values onto a settings object. configureContext has to run before it; otherwise the
 * storage paths are still null and the cache size is still Long.MAX_VALUE.
 */
package com.mx.garralia.multiplesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.mx.garralia.AppCacheManager;
import com.mx.garralia.AppCacheSizeProvider;
import com.mx.garralia.StatFsStorageStats;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

public class WebSettingsConfigurator implements WebSettingsConfigurator2
{
    private AppCacheManager cacheStore;

    private WebSettings.ZoomDensity defaultZoom = WebSettings.ZoomDensity.MEDIUM;

    private WebSettings.PluginState pluginState = WebSettings.PluginState.ON_DEMAND;

    private boolean loadWithOverviewMode = true;

    private boolean appCacheEnabled = true;

    /**
     * Public; configurePreferences updates it, but configureWebSettings does not apply it.
     */
    public boolean webViewLoadMode = true;

    public boolean autoReflow = true;

    private boolean databaseEnabled = true;

    private boolean domStorageEnabled = true;

    private boolean geolocationEnabled = true;

    private long appCacheMaxSize = Long.MAX_VALUE;

    private String appCachePath;

    private String databasePath;

    private String geolocationDatabasePath;
    /**
     * Number of pages kept in the page cache: 5 by default, and lowered by configureContext on
     * devices with little memory.
     */
    private int pageCacheCapacity = 5;

    /**
     * Applies the stored values to the given WebSettings.
     * 
     * @param settings
     */
    @Override
    public void configureWebSettings(WebSettings settings)
    {
        settings.setDefaultZoom(defaultZoom);
        settings.setPluginState(pluginState);
        settings.setDatabaseEnabled(databaseEnabled);
        settings.setDomStorageEnabled(domStorageEnabled);
        // The worker flag and the page cache capacity are set by reflection on their field and
        // method names. If setField throws, the capacity call is skipped. A ReflectException only
        // prints its stack trace, and the settings after this block are still applied.
        try
        {
            Class[] parms = new Class[]
                { int.class };
            Object[] values = new Object[]
                { pageCacheCapacity };
            ReflectionUtils.setField(WebSettings.class, settings, "mWorkersEnabled", Boolean.valueOf(true));
            ReflectionUtils.invokeMethod(WebSettings.class, settings, "setPageCacheCapacity", parms, values);
        } catch (ReflectException e)
        {
            e.printStackTrace();
        }

        settings.setGeolocationEnabled(geolocationEnabled);
        settings.setAppCacheEnabled(appCacheEnabled);
        settings.setAppCacheMaxSize(appCacheMaxSize);
        settings.setAppCachePath(appCachePath);
        // Cache mode is always LOAD_DEFAULT, whatever the preferences say.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabasePath(databasePath);
        settings.setLoadWithOverviewMode(loadWithOverviewMode);
        settings.setGeolocationDatabasePath(geolocationDatabasePath);
    }

    /**
     * Initialize the settings that need a context.
     * 
     * @param context
     *            the context to get context-dependent values from
     */
    @Override
    public final void configureContext(Context context)
    {
        // Each path is a private app directory, created by getDir if it does not exist yet.
        appCachePath = context.getDir("appcache", 0).getPath();
        // The cache manager measures the app cache directory, and the limit it reports replaces
        // the unlimited default.
        cacheStore = new AppCacheManager(context, new StatFsStorageStats(appCachePath), new AppCacheSizeProvider(appCachePath));
        appCacheMaxSize = cacheStore.getAppCacheMaxSize();
        databasePath = context.getDir("databases", 0).getPath();
        geolocationDatabasePath = context.getDir("geolocation", 0).getPath();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit in megabytes. Above 16, for example 24, five
        // pages are cached; at 16 or less, only one.
        int MemoryClass = activityManager.getMemoryClass();
        if (MemoryClass > 16)
        {
            pageCacheCapacity = 5;
        } else
        {
            pageCacheCapacity = 1;
        }
    }

    /**
     * Reads the web settings values from shared preferences.
     * 
     * @param preferences
     *            the SharedPreferences to read from
     */
    @Override
    public final void configurePreferences(SharedPreferences preferences)
    {
        String s;

        // "far" gives FAR, while "medium" or a missing key gives MEDIUM, and any other string
        // gives CLOSE. Likewise, plugin state is ON_DEMAND for any value other than "on" or "off".
        s = preferences.getString("default_zoom", "medium");
        defaultZoom = s.equals("far") ? WebSettings.ZoomDensity.FAR : s.equals("medium") ? WebSettings.ZoomDensity.MEDIUM : WebSettings.ZoomDensity.CLOSE;
        String ss = preferences.getString("flash_controls", "demand");
        pluginState = ss.equals("on") ? WebSettings.PluginState.ON : ss.equals("off") ? WebSettings.PluginState.OFF : WebSettings.PluginState.ON_DEMAND;

        // Boolean preferences fall back to the current field values, so an absent key keeps
        // whatever was set before.
        loadWithOverviewMode = preferences.getBoolean("load_page", loadWithOverviewMode);

        webViewLoadMode = preferences.getBoolean("webview_load_mode", webViewLoadMode);
        autoReflow = preferences.getBoolean("enable_auto_reflow", autoReflow);

    }

    /**
     * Returns null until configureContext has run.
     */
    public final AppCacheManager getCacheStore()
    {
        return cacheStore;
    }
}
