/*
 * Static helpers that read and write strings in the private preferences file named skin, and check
 * whether the com.mx.garralia.skin.diy package is installed and currently chosen.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 负责处理皮肤相关的Preferences设定
 */
public final class SkinPreferences
{
    public static boolean isDiySkinActive(Context context)
    {
        boolean flag;
        // Returns true only when that package is installed and default_skin_name equals its id; an
        // unset preference falls back to the app's own package name, so it counts as not active.
        if(isDiySkinInstalled(context) && "com.mx.garralia.skin.diy".equals(getPreferenceStringValue(context, "default_skin_name", context.getPackageName())))
            flag = true;
        else
            flag = false;
        return flag;
    }

    public static boolean isDiySkinInstalled(Context context)
    {
        boolean flag = true;
        try
        {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo("com.mx.garralia.skin.diy", 0);
            if(packageinfo == null)
                flag = false;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            namenotfoundexception.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public static String getPreferenceStringValue(Context context, String s, String s1)
    {
        return context.getSharedPreferences("skin", 0).getString(s, s1);
    }

    public static void setPreferenceStringValue(Context context, String s, String s1)
    {
        // commit writes synchronously, and its success result is dropped.
        context.getSharedPreferences("skin", 0).edit().putString(s, s1).commit();
    }
}
