/*
 * Addon backed by an installed Android package. Every getter reads the package's ApplicationInfo
 * in appInfo. The resource helpers open a package context for that package to look up strings,
 * drawables, layouts and classes by name, and return null on any failure. Version data comes from
 * the PackageManager, falling back to -1 or "v1.0" when the package is not found. Two static
 * helpers translate between intent category names and short keys.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public class AndroidAddon extends Addon
{
    /**
     * Left null by the constructor and has no setter in this class, so it must be assigned before
     * any method that dereferences it.
     */
    ApplicationInfo appInfo;

    public AndroidAddon(Context context)
    {
        super(context);
    }

    public final String getLabel()
    {
        // No null check here: a null appInfo surfaces as a NullPointerException, whereas getIcon
        // throws IllegalStateException.
        return appInfo.loadLabel(context.getPackageManager()).toString();
    }

    public final Drawable getIcon()
    {
        if(appInfo == null)
            throw new IllegalStateException("make sure your extenson has init");
        else
            return appInfo.loadIcon(context.getPackageManager());
    }

    public final String getId()
    {
        return appInfo.packageName;
    }

    public final ApplicationInfo getApplicationInfo()
    {
        return appInfo;
    }

    public final int getVersionCode()
    {
        int i;
        PackageInfo packageinfo;
        // -1 marks an unknown version. A missing package is logged and swallowed, so callers
        // comparing versions see -1.
        i = -1;
        try
        {
        	packageinfo = context.getPackageManager().getPackageInfo(appInfo.packageName, 8192);
            if(packageinfo != null)
                i = packageinfo.versionCode;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            namenotfoundexception.printStackTrace();
        }
        return i;
    }

    public final String getVersionName()
    {
        String s;
        PackageInfo packageinfo;
        try
        {
        	packageinfo =  context.getPackageManager().getPackageInfo(appInfo.packageName, 8192);
            // The versionName is returned as is, and it can be null when the package declares
            // none; "v1.0" is used only when no PackageInfo is obtained.
            if(packageinfo != null)
                s = packageinfo.versionName;            
            else   
            	s = "v1.0";
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            namenotfoundexception.printStackTrace();
            s = "v1.0";
        }      
         return s;
    }

    public final CharSequence getResourceString(String s)
    {
        String s1;
        Context context1;
        int i;

        s1 = null;
        try
        {
            // The package context's resources and class loader belong to the addon package, not to
            // this app.
            context1 = context.createPackageContext(appInfo.packageName, 3);
            // An unknown name gives id 0, getString(0) throws Resources.NotFoundException, and the
            // catch leaves s1 null.
            i = context1.getResources().getIdentifier(s, "string", appInfo.packageName);
            s1 = context1.getResources().getString(i); 
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return s1;
    }

    public final Drawable getResourceDrawable(String s)
    {
        Drawable drawable1;
        Context context1;
        int i;
        drawable1 = null;
        Drawable drawable;
        try
        {
            context1 = context.createPackageContext(appInfo.packageName, 3);
            // As with strings, a missing drawable name gives id 0, the lookup throws, and the
            // method returns null.
            i = context1.getResources().getIdentifier(s, "drawable", appInfo.packageName);
            drawable = context1.getResources().getDrawable(i);
            drawable1 = drawable;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();            
        }
        return drawable1;
    }

    public final String getMetaDataString(String s)
    {
        String s1;
        // Returns null both when the package has no meta-data bundle and when the key is absent.
        if(appInfo.metaData != null)
            s1 = appInfo.metaData.getString(s);
        else
            s1 = null;
        return s1;
    }

    public final View createView(String s)
    {
        View view;
        Context context1;
        view = null;
        try
        {
            context1 = context.createPackageContext(appInfo.packageName, 3);
           // a dotted name is a view class of the addon, anything else a layout name
           if(s.indexOf('.') > 0)
            {
                // The class is loaded through the addon's class loader and built with its
                // (Context) constructor, given the addon context. A missing constructor, or a
                // class that is not a View, ends in the catch and returns null. Example:
                // "com.x.PanelView" takes this branch, while "panel" or ".panel" (dot at index 0)
                // is treated as a layout.
                Class<?> class1 = context1.getClassLoader().loadClass(s);
                java.lang.reflect.Constructor<?> constructor = class1.getConstructor(new Class[] {
                    Context.class
                });
                Object obj = constructor.newInstance(new Object[] {
                    context1
                });
                return (View)obj;
            }
            // The layout is looked up in the addon package by name and inflated without a parent.
            // An unknown name gives id 0, inflation throws, and null is returned.
            view = View.inflate(context1, context1.getResources().getIdentifier(s, "layout", context1.getPackageName()), null);

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return view;
    }

    public final Object createInstance(String s)
    {
        Object obj;
        obj = null;
        Class<?> class1 = null;
        try
        {
	        Context context1 = context.createPackageContext(appInfo.packageName, 3);
	        // Names without a dot after the first character are rejected. That exception lands in
	        // the catch with class1 still null, so the fallback throws NullPointerException, which
	        // is logged, and null is returned.
	        if(s.indexOf('.') <= 0)
	            throw new IllegalStateException((new StringBuilder("invalid class name :")).append(s).toString());
	        class1 = context1.getClassLoader().loadClass(s);
	        obj =  class1.getConstructor(new Class[] {
	            Context.class
	        }).newInstance(new Object[] {
	            context1
	        });
        }
        catch(Exception e){
        	// fall back to the no-argument constructor
        	try{
        		// This is also reached when the class cannot be loaded (class1 null) or has no
        		// public (Context) constructor; the no-argument constructor is tried only when the
        		// class itself loaded.
        		obj = class1.getConstructor().newInstance();
        	}catch(Exception e1){
        		e1.printStackTrace();        		
        	}
        }
        return obj;
    }

    public final void uninstall()
    {
        Uri uri;
        Intent intent;
        // Builds a package: URI for the delete action, which opens the system uninstall screen
        // where the user confirms; the addon is gone only after that.
        uri = Uri.parse((new StringBuilder("package:")).append(appInfo.packageName).toString());
        intent = (new Intent("android.intent.action.DELETE", uri));
        intent.setFlags(0x10000000);
        context.startActivity(intent);
    }

    /**
     * Maps a full intent category to its short key, for example com.mx.intent.category.MAIN to
     * main_view. MAIN is the only one of the eight whose key is not its lowercased suffix. Unknown
     * input throws IllegalStateException.
     */
    public static String toCategoryKey(String s)
    {
        String s1;
        if(s.equals("com.mx.intent.category.C_MENU_LINK"))
            s1 = "c_menu_link";
        else
        if(s.equals("com.mx.intent.category.C_MENU_TAB"))
            s1 = "c_menu_tab";
        else
        if(s.equals("com.mx.intent.category.M_MENU"))
            s1 = "m_menu";
        else
        if(s.equals("com.mx.intent.category.MAIN"))
            s1 = "main_view";
        else
        if(s.equals("com.mx.intent.category.SAFE_URL_CHECK"))
            s1 = "safe_url_check";
        else
        if(s.equals("com.mx.intent.category.C_MENU_BLANK"))
            s1 = "c_menu_blank";
        else
        if(s.equals("com.mx.intent.category.C_MENU_IMAGE"))
            s1 = "c_menu_image";
        else
        if(s.equals("com.mx.intent.category.C_MENU_ADDR"))
            s1 = "c_menu_addr";
        else
            throw new IllegalStateException("there is not map for this categroy");
        return s1;
    }

    /**
     * Inverse of toCategoryKey: for each of the eight categories,
     * toCategoryIntent(toCategoryKey(c)) returns c. Both tables must change together when a
     * category is added.
     */
    public static String toCategoryIntent(String s)
    {
        String s1;
        if(s.equals("c_menu_blank"))
            s1 = "com.mx.intent.category.C_MENU_BLANK";
        else
        if(s.equals("c_menu_image"))
            s1 = "com.mx.intent.category.C_MENU_IMAGE";
        else
        if(s.equals("c_menu_link"))
            s1 = "com.mx.intent.category.C_MENU_LINK";
        else
        if(s.equals("c_menu_tab"))
            s1 = "com.mx.intent.category.C_MENU_TAB";
        else
        if(s.equals("m_menu"))
            s1 = "com.mx.intent.category.M_MENU";
        else
        if(s.equals("main_view"))
            s1 = "com.mx.intent.category.MAIN";
        else
        if(s.equals("safe_url_check"))
            s1 = "com.mx.intent.category.SAFE_URL_CHECK";
        else
        if(s.equals("c_menu_addr"))
            s1 = "com.mx.intent.category.C_MENU_ADDR";
        else
            throw new IllegalStateException("there is not map for this extentioin ponit");
        return s1;
    }
}
