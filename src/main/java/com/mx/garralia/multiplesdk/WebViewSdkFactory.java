/*
 * Lazily created singleton that reads the platform API level once, at construction. From that
 * level it picks the web client view class name, preferences XML, settings configurator and
 * preference helper, and it builds the matching web view. Below level 8, the configurator and
 * helper getters return null. For example, level 10 gives MxWebClientViewV8,
 * browser_preferences_v8, a WebSettingsConfigurator and an MxWebViewV8. Level 14 differs only in
 * using ZoomControlsDisabledSettings.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxWebView;
import com.mx.garralia.MxWebViewV8;
import com.mx.garralia.tablet.R;

public final class WebViewSdkFactory
{
    private static WebViewSdkFactory instance;
    
    private int                      sdkVersion = AppConfig.sdkInt;
    
    private String                   clientClassName;
    private int                      preferencesResId;
    
    private WebSettingsConfigurator2   settingsConfigurator;
    private PreferenceSetupHook      sdkHelper;
    
    private WebViewSdkFactory()
    {
    	// The checks run from the highest level down, so level 14 and above never reach the level
    	// 8 branch.
    	if (sdkVersion >= 14)
    	{
    		this.clientClassName = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
            this.preferencesResId = R.xml.browser_preferences_v8;
            this.settingsConfigurator = new ZoomControlsDisabledSettings();
            this.sdkHelper = new PreferenceSummaryUpdater();
    	} 
    	else if (sdkVersion >= 8) // 2.2 (Froyo)
        {
            this.clientClassName = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
            this.preferencesResId = R.xml.browser_preferences_v8; 
            this.settingsConfigurator = new WebSettingsConfigurator();
            this.sdkHelper = new PreferenceSummaryUpdater();
        }
        else // 2.1 (Eclair) and below
        {
            this.clientClassName = "com.mx.garralia.multiplesdk.MxWebClientView";
            this.preferencesResId = R.xml.browser_preferences;            
        }
    }
    
    public static WebViewSdkFactory getInstance()
    {
        if (instance == null)
        {
            instance = new WebViewSdkFactory();
        }
        return instance;
    }

    public final String getClientClassName()
    {
        return this.clientClassName;
    }

    public final int getPreferencesResId()
    {
        return this.preferencesResId;
    }
    
    public final WebSettingsConfigurator2 getSettingsConfigurator()
    {
        return this.settingsConfigurator;
    }
    
    public final PreferenceSetupHook getSdkHelper()
    {
        return this.sdkHelper;
    }
    
    public final MxWebView createWebView(Context context)
    {
        // Uses the same level 8 boundary as the constructor, so the web view type matches the
        // chosen client class.
        if (this.sdkVersion < 8) // 2.1 (Eclair) and below
        {
            return new MxWebView(context);
        }
        else // 2.2 (Froyo) and above
        {
            return new MxWebViewV8(context);
        }
    }
}
