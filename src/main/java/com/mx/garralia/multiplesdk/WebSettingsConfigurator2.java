package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

/**
 * @see WebSettingsConfigurator
 */
public interface WebSettingsConfigurator2 {
    
    /**
     * Configure the settings.
     * @param settings The WebView settings to configure.
     */
    public void configureWebSettings(WebSettings settings);
    
    /**
     * Configure the context.
     * @param context The Context needed to configure the settings
     */
    public void configureContext(Context context);
    
    /**
     * Configure the preferences.
     * @param preferences The preferences to configure.
     */
    public void configurePreferences(SharedPreferences preferences);
    
}
