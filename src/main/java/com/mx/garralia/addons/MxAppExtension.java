/*
 * Describes one add-on living in another installed package and gives the browser ways to show and
 * start it. Callers set appInfo, name, type and activityClassName before use, and the label and
 * icon getters throw until appInfo is set. Views, drawables and strings are resolved through a
 * Context created for the add-on's package. Launches go through sendIntent, which picks activity,
 * broadcast or service delivery from the high byte of type. Subclasses override launch and clone
 * and reuse the packageContext that createView caches.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mx.garralia.WebTab;
import com.mx.braretro.MxActivity;
import com.mx.braretro.TabContent;

import java.lang.reflect.Constructor;

public class MxAppExtension {
    /**
     * Same mask value that sendIntent applies as a literal to pick the kind out of type.
     */
    public final int typeMask = 0xff000000;
    
    /**
     * The high byte holds the kind of extension:
     * Activity             0x01*
     * BroadCastReceiver    0x02*
     * Service              0x04*
     */
    int type = 1 << 24;
    /**
     * Must be set before the label, icon, view, drawable, string and identity methods are used;
     * they fail or return null without it.
     */
    public ApplicationInfo appInfo;
    /**
     * Treated as a dotted name: getDefaultIcon and getDefaultLabel take the text after the last
     * dot, and getIdentity hashes it, so it must not be null there.
     */
    String name = null;
    Context context = null;
    /**
     * Created once, by createView or a subclass, and then reused, so later loads share one class
     * loader for the add-on package.
     */
    Context packageContext = null;
    String activityClassName = null;
    Object tag = null;
    /**
     * A value of -1 means "not computed yet"; a computed sum that happens to equal -1 is simply
     * recomputed on each call.
     */
    int hashCache = -1;
    
    public MxAppExtension(Context context){
        this.context = context;
    }
    
    public final int getType(){
        return type;
    }
    
    public final CharSequence getLabel(){
        if(appInfo == null){
            throw new IllegalStateException("make sure your extenson has init");
        }
        
        CharSequence label = appInfo.loadLabel(context.getPackageManager());
        
        if(label == null){
            label = "noname";
        }
        
        return label;
    }
    
    public final Drawable getIcon(){
        if(appInfo == null){
            throw new IllegalStateException("make sure your extenson has init");
        }
        
        return appInfo.loadIcon(context.getPackageManager());
    }
    
    private Drawable loadDrawable(String name){
        Drawable d = null;
        try {
            // The package context, opened with CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY,
            // gives access to the other package's resources. Any failure is printed and yields
            // null, including a missing resource whose id resolves to 0.
            Context otherAppContext = context.createPackageContext(appInfo.packageName, 
                    Context.CONTEXT_IGNORE_SECURITY |
                    Context.CONTEXT_INCLUDE_CODE);
            int viewId = otherAppContext.getResources().
                getIdentifier(name, "drawable",appInfo.packageName);
            d = otherAppContext.getResources().getDrawable(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return d;
    }
    
    private CharSequence loadString(String name){
        CharSequence s = null;
        try {
            Context otherAppContext = context.createPackageContext(appInfo.packageName, 
                    Context.CONTEXT_IGNORE_SECURITY |
                    Context.CONTEXT_INCLUDE_CODE);
            int viewId = otherAppContext.getResources().
                getIdentifier(name, "string",appInfo.packageName);
            
            s = otherAppContext.getResources().getString(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }
    
    public final View createView(String viewClassName){
        View v = null;
        try {
            if(packageContext == null){
                packageContext = context.createPackageContext(appInfo.packageName, 
                        Context.CONTEXT_IGNORE_SECURITY |
                        Context.CONTEXT_INCLUDE_CODE);
            }
            
            // A name with a dot after its first character is treated as a class. For example,
            // "a.b.PadView" is loaded and built through its one-argument Context constructor. Any
            // other name, such as "pad_panel", is looked up as a layout in that package and
            // inflated without a parent.
            if(viewClassName.indexOf('.') > 0){
                Class<?> clazz = packageContext.getClassLoader()
                    .loadClass(viewClassName);
                Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class});
                v = (View) constructor.newInstance(packageContext);
            }else{
                int viewId = packageContext.getResources().
                    getIdentifier(viewClassName, "layout",packageContext.getPackageName());

                v = View.inflate(packageContext, viewId, null); 
            }
            
        } catch (Exception e) {
            // Any failure ends here and the method returns null, including a null appInfo or a
            // null class name.
            e.printStackTrace();
        }
        
        return v;
    }
    
    public final Drawable getDefaultIcon(){
        // For name "x.y.Pad" the resource looked up is "ex_pad_icon". A name without a dot is used
        // whole, lower-cased.
        String dName = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String varName = "ex_" + dName + "_icon";
        
        return loadDrawable(varName);
    }
    
    public final CharSequence getDefaultLabel(){
        String dName = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Same rule as getDefaultIcon, using the suffix "_text" and a string resource.
        String varName = "ex_" + dName + "_text";
        
        return loadString(varName);
    }
    
    public final int getVersionCode(){
        PackageInfo packageinfo = null;
        if(appInfo != null){
            try {
                // Returns -1 when appInfo is unset or the package manager does not know the
                // package.
                packageinfo = context.getPackageManager().getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if(packageinfo != null)
                    return packageinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        return -1;
    }
    
    public final String getName(){
        return name;
    }
    
    public final int getIdentity(){
        // Sum of the package-name hash, the name hash and type, wrapping on int overflow. It is
        // cached on first call, so later changes to those fields are not reflected.
        if(hashCache == -1)
            hashCache = appInfo.packageName.hashCode() + name.hashCode() + type; 
        return hashCache;
    }
    
    public void launch(MxActivity containerActivity){
        Intent intent = new Intent();
        launchWithIntent(containerActivity,intent);
    }
    
    public final void launchWithIntent(MxActivity containerActivity,Intent intent){
        TabContent content = containerActivity.getTabManager().getCurrentTab();
        // The current tab must be a WebTab, because its URL and title are copied into the "url"
        // and "title" extras.
        WebTab wt = (WebTab)content;
        intent.putExtra("url", wt.getUrl());
        intent.putExtra("title", wt.getTitle());
        sendIntent(containerActivity, intent);
    }
    
    protected final void sendIntent(Context containActivity,Intent intent){
        // Example: the default type 0x01000000 has kind 0x01, an activity, and low bits 0, so the
        // intent is aimed at activityClassName in the add-on package. With low bits 0x020000 the
        // intent keeps its existing target. Kinds 0x02 and 0x04 go out as a broadcast or a service
        // start through the stored context, and any other kind throws.
        if((type & 0xff000000) == 0x01000000){
            if((type & 0x00ffffff) != 0x00020000){
                intent.setClassName(appInfo.packageName, activityClassName);
            }
            containActivity.startActivity(intent);
        }else if((type & 0xff000000) == 0x02000000){
            context.sendBroadcast(intent);
        }else if((type & 0xff000000) == 0x04000000){
            context.startService(intent);
        }else{
            throw new IllegalStateException("extenson type is not we expected,can't send intent to me");
        }
    }
    
    @Override
    protected Object clone(){
        // Subclasses that can be copied override this with a fresh instance built from the same
        // context; the base class refuses.
        throw new IllegalStateException("clone method must be implemented");
    }
}
