/*
 * Applies all inherited WebView settings, then calls setDisplayZoomControls(false) by reflection.
 * If that call fails, the stack trace is printed and the inherited settings stay applied.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebSettings;

import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

/**
 * 隐藏标准webview的缩放按钮
 */
public final class ZoomControlsDisabledSettings extends WebSettingsConfigurator
{
    @Override
    public final void configureWebSettings(WebSettings settings)
    {
        super.configureWebSettings(settings);
        try
        {
            Class[] parms = new Class[]
                { boolean.class };
            Object[] values = new Object[]
                { false };
            ReflectionUtils.invokeMethod(WebSettings.class, settings, "setDisplayZoomControls", parms, values);
        } catch (ReflectException e)
        {
            e.printStackTrace();
        }
    }
}
