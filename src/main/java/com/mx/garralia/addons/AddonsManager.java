/*
 * Finds plugin components that answer the plugin action with a given category and turns each into
 * a menu command with a numeric id. When the user picks an id, it is mapped back to an Intent and
 * sent as an activity start, a broadcast or a service start. init must run first, since every
 * lookup uses the stored Context; it registers three menu categories and a package added/removed
 * listener that re-runs init. Per-package enable flags live in shared preferences. Text, icons and
 * view classes are loaded from the plugin's own package context.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxMenu;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class AddonsManager implements ActionReceiver {
    
    /**
     * These group ids are passed to checkMenuForExtension, and init binds each registered category
     * to one group.
     */
    public static final int CMD_GROUP_WEB_ELEMENT = 0;
    public static final int CMD_GROUP_TAB = 1;
    public static final int CMD_GROUP_MAIN_MENU = 2;
    private Context mContext = null;
    /**
     * Preference file name, holding one boolean per plugin package name.
     */
    private static final String PREF_NAME = "andon";
    
    /**
     * Registered commands, kept free of duplicate commandId values by addCmdExs. Nothing here
     * clears the list, so a repeated init only adds ids not already present.
     */
    ArrayList<CommandExPointInfo> mAllCmdExs = new ArrayList<>();
    
    private static AddonsManager sInstance = null;
    public static AddonsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AddonsManager();
        }
        return sInstance;
    }
    private AddonsManager() {
    }
    
    /**
     * Must run before any method that reads mContext.
     */
    public void init(Context context) {
        mContext = context;
        registerCommandExtension(ExtensionDefine.CATEGORY_C_MENU_LINK, CMD_GROUP_WEB_ELEMENT);
        registerCommandExtension(ExtensionDefine.CATEGORY_C_MENU_TAB, CMD_GROUP_TAB);
        registerCommandExtension(ExtensionDefine.CATEGORY_M_MENU_SCREENSHOT, CMD_GROUP_MAIN_MENU);
        registerBroadcaset(context);
    }
    
    public void setEnable(String pkgName, boolean enable) {
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously before returning.
        mContext.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(pkgName, enable).commit();
    }
    
    public boolean enable(String packageName) {
        // Packages whose flag was never set count as enabled.
        return mContext.getSharedPreferences(PREF_NAME, 0).getBoolean(packageName, true);
    }
    
    public boolean existExtensionPoint(String category) {
        return false;
    }
    
    /**
     * Returns every activity for the plugin action whatever its category, with meta-data loaded.
     */
    public List<ResolveInfo> geAllExtensions() {
        List<ResolveInfo> plugins;
        Intent intent = new Intent(ExtensionDefine.ACTION_BROWSER_EXTENSION);
        plugins = mContext.getPackageManager().queryIntentActivities(
                intent, PackageManager.GET_META_DATA);
        return plugins;
    }
    
    /**
     * Registers a command for each resolved component of the given type.
     */
    private void addCompCmdExtensions(List<ResolveInfo> compList,  String exCategory, int compType, int cmdGroup) {
        for (int i = 0; i < compList.size(); i++) {
            ResolveInfo info = compList.get(i);
            if (info != null) {
                CommandExPointInfo cmdExInfo = new CommandExPointInfo();
                cmdExInfo.category = exCategory;
                cmdExInfo.mExInfo = info;
                cmdExInfo.cmdGroupid = cmdGroup;
                // Must come after mExInfo and category are set, because the id is computed from
                // both.
                cmdExInfo.genCommandID(compType);
                addCmdExs(exCategory, cmdExInfo);
            }
        }
    }
    
    /**
     * Queries activities, then receivers, then services for one category, so menu entries in a
     * group follow that order.
     */
    protected void registerCommandExtension(String exCategory, int cmdGroup) {
        List<ResolveInfo> activitExs = getAllExtensions(exCategory,
                ExtensionDefine.EX_TYPE_ACTIVITY);
        addCompCmdExtensions(activitExs, exCategory, ExtensionDefine.EX_TYPE_ACTIVITY, cmdGroup);
        
        List<ResolveInfo> receiverExs = getAllExtensions(exCategory,
                ExtensionDefine.EX_TYPE_RECEIVER);
        addCompCmdExtensions(receiverExs, exCategory, ExtensionDefine.EX_TYPE_RECEIVER, cmdGroup);
        
        List<ResolveInfo> serviceExs = getAllExtensions(exCategory,
                ExtensionDefine.EX_TYPE_SERVICE);
        addCompCmdExtensions(serviceExs, exCategory, ExtensionDefine.EX_TYPE_SERVICE, cmdGroup);
    }
    
    /**
     * One command entry: the resolved component, its category, its menu group and an id that also
     * encodes the start type.
     */
    class CommandExPointInfo {
        int commandId;
        ResolveInfo mExInfo = null;
        String category = null;
        int cmdGroupid = -1;
        
        private ApplicationInfo exAppInfo() {
            // Activities and receivers resolve with activityInfo set and services with
            // serviceInfo, so one of them supplies the application.
            return mExInfo.activityInfo != null ? mExInfo.activityInfo.applicationInfo
                    : mExInfo.serviceInfo.applicationInfo;
        }
        
        public int extractExType() {
            // Reverses genCommandID; int overflow wraps the same way in both directions, so the
            // subtraction recovers the type exactly. For example, a package hash of 100, a
            // category hash of 50 and type 2 give id 152, and 152 - 100 - 50 = 2.
            return commandId - exAppInfo().packageName.hashCode()
                    - category.hashCode();
        }
        
        public int genCommandID(int exType) {
            commandId = exAppInfo().packageName.hashCode()
                    + category.hashCode() + exType;
            return commandId;
            
        }
        
        @Override
        public boolean equals(Object o) {
            // Equality depends on commandId alone, and the contains check in addCmdExs relies on
            // that.
            return commandId == ((CommandExPointInfo) o).commandId;
        }
    }
    
    private void addCmdExs(String exCategory, CommandExPointInfo cmdExInfo) {
        if (!mAllCmdExs.contains(cmdExInfo)) {
            mAllCmdExs.add(cmdExInfo);
        }
    }
    
    /**
     * type must be one of the three EX_TYPE values, or an IllegalArgumentException is thrown.
     */
    public List<ResolveInfo> getAllExtensions(String category, int type) {
        List<ResolveInfo> plugins;
        if (type == ExtensionDefine.EX_TYPE_ACTIVITY) {
            Intent intent = new Intent(ExtensionDefine.ACTION_BROWSER_EXTENSION);
            intent.addCategory(category);
            plugins = mContext.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_META_DATA);
        } else if (type == ExtensionDefine.EX_TYPE_RECEIVER) {
            Intent intent = new Intent(ExtensionDefine.ACTION_BROWSER_EXTENSION);
            intent.addCategory(category);
            plugins = mContext.getPackageManager().queryBroadcastReceivers(intent,
                    PackageManager.GET_META_DATA);
        } else if (type == ExtensionDefine.EX_TYPE_SERVICE) {
            Intent intent = new Intent(ExtensionDefine.ACTION_BROWSER_EXTENSION);
            intent.addCategory(category);
            plugins = mContext.getPackageManager().queryIntentServices(intent,
                    PackageManager.GET_META_DATA);
        } else {
            throw new IllegalArgumentException("invalid extension type:" + type);
        }
        return plugins;
    }
    
    public ResolveInfo getExtensionInfo(String packageName, String cat) {
        Intent intent = new Intent(ExtensionDefine.ACTION_BROWSER_EXTENSION);
        intent.addCategory(cat);
        List<ResolveInfo> installedExtension = mContext.getPackageManager().queryIntentActivities(
                intent, PackageManager.GET_META_DATA);
        // A non-null packageName selects the matching activity, or null if none matches. A null
        // packageName returns the first match, or null when there is none.
        if (packageName != null || installedExtension == null || installedExtension.size() <= 0) {
            for (int i = 0; i < installedExtension.size(); i++) {
                ResolveInfo info = installedExtension.get(i);
                if (info.activityInfo.packageName.equals(packageName))
                    return info;
                
            }
            return null;
        } else {
            ResolveInfo info = installedExtension.get(0);
            return info;
        }
    }
    
    public ResolveInfo getExtensionInfo(String cat) {
        return getExtensionInfo(null, cat);
    }
    
    public View loadExtensionView(ApplicationInfo appInfo, String exViewName) {
        View exView = null;
        Context c;
        try {
            // CONTEXT_INCLUDE_CODE gives the plugin's class loader so that a view class can be
            // loaded; any failure returns null.
            c = mContext.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY);
            exView = loadExtensionView(c, exViewName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exView;
    }
    
    public View loadExtensionView(Context exContent, String exViewName) {
        View exView = null;
        try {
            // A name with a dot after its first character, such as "com.x.PanelView", is a class
            // built through its Context constructor. Any other name, such as "panel", is a layout
            // name in the plugin package.
            if (exViewName.indexOf('.') > 0) {
                Class<?> clazz = exContent.getClassLoader().loadClass(exViewName);
                Constructor<?> con = clazz.getConstructor(Context.class);
                exView = (View) con.newInstance(exContent);
            } else {
                int resid = exContent.getResources().getIdentifier(exViewName, "layout",
                        exContent.getPackageName());
                exView = View.inflate(exContent, resid, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exView;
    }
    
    private String loadExtensionString(ApplicationInfo appInfo, String resourceName) {
        Context c;
        String str = null;
        try {
            c = mContext.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY);
            // Any failure, including a missing resource, is caught and gives null.
            int resid = c.getResources().getIdentifier(resourceName, "string",
                    appInfo.packageName);
            str = c.getResources().getString(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
    private Drawable loadExtensionDrawable(ApplicationInfo appInfo, String resourceName) {
        Context c;
        Drawable drawable = null;
        try {
            c = mContext.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY);
            int resid = c.getResources().getIdentifier(resourceName, "drawable",
                    appInfo.packageName);
            drawable = c.getResources().getDrawable(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
    
    private Drawable loadExContextMenuIcon(ApplicationInfo appInfo, String category) {
        // For example, category "com.mx.intent.category.C_MENU_LINK" gives "C_MENU_LINK" and the
        // resource name "ex_c_menu_link_icon".
        String extensionName = category.substring(category.lastIndexOf('.') + 1);
        String resourceName = "ex_" + extensionName.toLowerCase() + "_icon";
        return loadExtensionDrawable(appInfo, resourceName);
    }
    
    private String loadExContextMenuText(ApplicationInfo appInfo, String category) {
        String extensionName = category.substring(category.lastIndexOf('.') + 1);
        String resourceName = "ex_" + extensionName.toLowerCase() + "_text";
        return loadExtensionString(appInfo, resourceName);
    }
    
    public void checkMenuForExtension(MxMenu menu, int cmdGroup) {
        for (int i = 0; i < mAllCmdExs.size(); i++) {
            CommandExPointInfo info = mAllCmdExs.get(i);
            if (info.cmdGroupid == cmdGroup) {
                String title = loadExContextMenuText(info.exAppInfo(),
                        info.category);
                Drawable icon = loadExContextMenuIcon(info.exAppInfo(),
                        info.category);
                // An entry whose text resource cannot be loaded is left out of the menu, while a
                // missing icon alone does not remove it.
                if (!TextUtils.isEmpty(title)) {
                    menu.add(title, icon, info.commandId);
                }
            }
        }
        
    }
    
    public String commandId2ExtensionPointId(int commandid) {
        for (int i = 0; i < mAllCmdExs.size(); i++) {
            CommandExPointInfo info = mAllCmdExs.get(i);
            if (info.commandId == commandid) {
                // The result is the package name, a dot, then the full category.
                return info.exAppInfo().packageName + "."
                        + info.category;
            }
        }
        return null;
    }
    
    public Intent commandId2Intent(int cmdId) {
        for (int i = 0; i < mAllCmdExs.size(); i++) {
            CommandExPointInfo info = mAllCmdExs.get(i);
            if (info.commandId == cmdId) {
                Intent intent = new Intent(ExtensionDefine.ACTION_BROWSER_EXTENSION);
                intent.addCategory(info.category);
                // ex_type carries the start type that sendIntent2Extension dispatches on.
                intent.putExtra("ex_type", info.extractExType());
                return intent;
            }
        }
        return null;
    }
    
    public void sendIntent2Extension(Context context, Intent intent) {
        // -1, or any other unknown value, sends nothing.
        int exType = intent.getIntExtra("ex_type", -1);
        if (exType == ExtensionDefine.EX_TYPE_ACTIVITY) {
            context.startActivity(intent);
        } else if (exType == ExtensionDefine.EX_TYPE_RECEIVER) {
            context.sendBroadcast(intent);
        } else if (exType == ExtensionDefine.EX_TYPE_SERVICE) {
            context.startService(intent);
        }
    }
    
    public void sendIntent2Extension(Intent intent) {
        if (intent.getIntExtra("ex_type", -1) == ExtensionDefine.EX_TYPE_ACTIVITY) {
            // Needed because mContext may not be an Activity; setFlags replaces any flags already
            // on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        sendIntent2Extension(mContext, intent);
    }
    
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // Any package install or removal re-runs init, which queries all categories again and
        // registers the listener again.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            init(context);
        }
    }
    
    private void registerBroadcaset(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter matches only with this
        // scheme.
        filter.addDataScheme("package");
        BroadcastManager.getInstance().registerFilter(filter, this);
    }
    
}
