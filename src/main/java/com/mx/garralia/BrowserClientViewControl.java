/*
 * Maps URLs to the view that should show them and builds that view. setup stores the activity,
 * creates the registry and adds installed extensions whose metadata names a "main_view_ex" view;
 * registerBrowserClientView adds local view classes. createNewClientView picks the first
 * registration whose matcher fits the URL, builds it by reflection or through AddonsManager, and
 * falls back to the class set by setDefault. Package add and remove broadcasts keep the extension
 * entries in step with installed packages.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.mx.garralia.addons.AddonsManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class BrowserClientViewControl implements ActionReceiver
{
    public static final int LOCAL_CLIENT_VIEW = 0;
    public static final int EXTENSION_CLIENT_VIEW = 1;
    
    /**
     * One shared instance, created on the first call to getInstance.
     */
    private static BrowserClientViewControl sInstance = null;
    public static BrowserClientViewControl getInstance()
    {
        if(sInstance == null)
            sInstance = new BrowserClientViewControl();
        return sInstance;
    }
    /**
     * One registration. Local entries keep a context and a class name, extension entries keep the
     * ApplicationInfo and the view name, and matcher is what URLs are compared against.
     */
    class AppData
    {
        Context context = null;
        String id = null;
        String matcher = null;
        int type = LOCAL_CLIENT_VIEW;
        ApplicationInfo appInfo = null;
    }
    ArrayList<AppData> mAllClientViews = null;
    private MxBrowserActivity mActivity;
    
    /**
     * Must run before any register or create call, because the registry list is created here; a
     * second call drops all earlier registrations.
     */
    public void setup(MxBrowserActivity activity)
    {
        mActivity = activity;
        mAllClientViews = new ArrayList<AppData>();
        registerPlugins();
    }
    
    /**
     * Wraps an extension's view as a tab page. It loads no URLs, uses the extension label as its
     * title when one was given, and forwards key presses to the extension view.
     */
    class BrowserClientViewWrapper extends MxBrowserClientView
    {
        private String mTitle = null;
        private View mExView = null;
        
        public BrowserClientViewWrapper(MxActivity<?> context, String title, View view, BrowserTabCallback l)
        {
            super (context, l, 0);
            mTitle = title;
            mExView = view;
            addView(view);
        }
        
        @Override
        protected void doLoadUrl(String url)
        {
        }
        
        @Override
        public void afterActive()
        {
            super.afterActive();
            // Takes touch focus when activated so that key events reach this wrapper.
            setFocusableInTouchMode(true);
            requestFocusFromTouch();
        }

        @Override
        public String getTitle()
        {
            return (mTitle == null) ? super.getTitle() : mTitle;
        }
        
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            return (mExView != null) ? mExView.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
        }
    }
    
    private String mDefaultName = null;
    public void setDefault(String className)
    {
        mDefaultName = className;
    }
    
    /**
     * Only extensions whose application carries metadata are passed on, and registerPluginMainView
     * then also requires the "main_view_ex" key.
     */
    private void registerPlugins()
    {
        List<ResolveInfo> plugins = AddonsManager.getInstance().getAllExtensions("com.mx.intent.category.MAIN", EXTENSION_CLIENT_VIEW);
        for ( int i=0; i<plugins.size(); i++)
        {
            ApplicationInfo appInfo = plugins.get(i).activityInfo.applicationInfo;
            if (appInfo.metaData != null)
            {
                registerPluginMainView(appInfo);
            }
        }
    }
    
    public void registerPluginMainView(ApplicationInfo appInfo)
    {
        String mainViewName = appInfo.metaData.getString("main_view_ex");
        if (TextUtils.isEmpty(mainViewName) == false)
        {
            AppData appData = new AppData();
            appData.appInfo = appInfo;
            appData.id = mainViewName;
            appData.matcher = "mx://" + appInfo.packageName + "/" + mainViewName;
            appData.type = EXTENSION_CLIENT_VIEW;
            mAllClientViews.add(appData);
        }
    }

    public void registerBrowserClientView(Context context, String cls, String matcher, int type)
    {
        AppData appData = new AppData();
        appData.context = context;
        appData.id = cls;
        appData.matcher = matcher;
        appData.type = type;
        mAllClientViews.add(appData);
    }
    
    /**
     * The class is loaded through the given context's class loader and needs a public constructor
     * taking (MxActivity, BrowserTabCallback); the activity fills both arguments.
     */
    private View loadClientViewByName(Context context, String className) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException 
    {
        Class<?> clazz = context.getClassLoader().loadClass(className);
        Constructor<?> con = clazz.getConstructor(MxActivity.class, BrowserTabCallback.class);
        View view = (View) con.newInstance(mActivity, mActivity);
        return view;
    }
    
    /**
     * Registrations are tried in insertion order and the first one that fits wins. A matcher fits
     * if it is a prefix of the URL or, read as a regular expression, matches the whole URL.
     */
    private AppData findMatch(String url)
    {
        AppData data;
        for (int i=0; i<mAllClientViews.size(); i++)
        {
            data = mAllClientViews.get(i);
            if(url.startsWith(data.matcher) || url.matches(data.matcher))
                return data;
        }
        return null;
    }
    
    public MxBrowserClientView createNewClientView(String url)
    {
        MxBrowserClientView matchView = null;
        boolean defaultLoaded = false;
        try
        {
            if (TextUtils.isEmpty(url)) // blank return default
            {
                matchView = (MxBrowserClientView)loadClientViewByName(mActivity, mDefaultName);
                return matchView;
            }
            AppData appData = findMatch(url);
            if(appData != null)
            {
                Log.i("MxBrowserActivity", "AppData.id: "+appData.id +"   AppData.type"+ appData.type);
                if (appData.type == LOCAL_CLIENT_VIEW)
                {
                    matchView = (MxBrowserClientView)loadClientViewByName(mActivity, appData.id);
                }
                else if (appData.type == EXTENSION_CLIENT_VIEW)
                {
                    View mainView = AddonsManager.getInstance().loadExtensionView(appData.appInfo, appData.id);
                    CharSequence labelSeq = appData.appInfo.loadLabel(mActivity.getPackageManager());
                    // Without a label the wrapper's title becomes "noname".
                    String s = (labelSeq != null) ? labelSeq.toString() : "noname";
                    matchView = new BrowserClientViewWrapper(mActivity, s, mainView, mActivity);
                }
            }
            else
            {
                matchView = (MxBrowserClientView)loadClientViewByName(mActivity, mDefaultName);
            }
        }
        catch(Exception e)
        {
            // Any failure, including a class that is not an MxBrowserClientView, falls back to the
            // default class. If that also fails, the MxBrowserProperties flag chooses between
            // throwing and printing the first error. With no default set, the result is null.
            if (mDefaultName != null && !defaultLoaded)
            {
                try
                {
                    matchView = (MxBrowserClientView)loadClientViewByName(mActivity, mDefaultName);
                }
                catch (Exception e1)
                {
                    if (MxBrowserProperties.getInstance().throwExptionFlag)
                    {
                        throw new IllegalArgumentException("cant create client view");
                    }
                    else
                        e.printStackTrace();
                }
            }
        }
        return matchView;
    }
    
    @Override
    public void onReceiveAction(Context context, Intent intent)
    {
        String action = intent.getAction();
        String packageName = null;
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            // Package broadcast data has the form "package:name", so the first eight characters
            // are dropped to leave the package name.
            packageName = intent.getDataString().substring(8);
        }
        if (action.equals(Intent.ACTION_PACKAGE_ADDED))
        {
            ResolveInfo info = AddonsManager.getInstance().getExtensionInfo(packageName, "com.mx.intent.category.MAIN");
            if (info != null)
            {
                ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                if (appInfo.metaData != null)
                {
                    registerPluginMainView(appInfo);
                }
            }
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            // Each pass removes the first remaining registration for that package, if one exists.
            for (int i=0; i<mAllClientViews.size(); i++)
            {
                AppData appData = findByPackageName(packageName);
                if (appData != null)
                {
                    mAllClientViews.remove(appData);
                }
            }
        }
    }
    
    /**
     * Returns the first extension registration whose package name matches, or null.
     */
    private AppData findByPackageName(String packageName)
    {
        for (int i=0; i<mAllClientViews.size(); i++)
        {
            AppData appData = mAllClientViews.get(i); 
            // local client views have no application info
            if (appData.appInfo != null && appData.appInfo.packageName.equals(packageName))
                return appData;
        }
        return null;
    }
    
}
