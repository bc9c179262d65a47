/*
 * Looks up strings, drawables, pixel dimensions, colors and animation drawables in a skin package
 * chosen through shared preferences, falling back to the host context's own resources. Each public
 * getter reads the package name stored under DEFAULT_SKIN_NAME, which defaults to the host
 * package. It gets a Context for that package from getSkinContext and maps the local resource id
 * to the skin's id by entry name and type. It reads from the skin context when the mapped id is
 * positive, and from the host context otherwise. Packages that createPackageContext cannot find
 * are remembered in a shared list, so later lookups skip them until markAsAvailable clears them.
 * setupSkinResource must be called on the shared instance before any lookup, because every path
 * dereferences mContext.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SkinResource {

    private static final String LOGTAG = "SkinResource";
    /**
     * Single shared instance, created lazily by getInstance; its context and not-found list
     * persist across all callers.
     */
    private static SkinResource skinResource = null;
    /**
     * Host context set by setupSkinResource; it is both the fallback resource source and the
     * identity that getSkinResourceId compares against.
     */
    private Context mContext;
    /**
     * Package names for which createPackageContext threw NameNotFoundException; while a name is
     * listed, getSkinContext serves the host context without retrying.
     */
    private List<String> mNotFoundPackage = new ArrayList<String>();

    public static final String DEFAULT_SKIN_NAME = "default_skin_name";
    public static final String SKIN_BROADCAST = "skin_broadcast";

    private SkinResource() {
    }

    public static SkinResource getInstance() {
        if (skinResource == null) {
            skinResource = new SkinResource();
        }

        return skinResource;
    }

    /**
     * The context is held for the singleton's lifetime and is replaced by each later call.
     */
    public void setupSkinResource(Context activity) {
        mContext = activity;
    }

    public Context getActivity() {
        return mContext;
    }

    public String getString(int resid) {
        String defaultPackageName = this
                .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
        return getString(defaultPackageName, resid);
    }
    
    /**
     * Removes every matching entry through the iterator, since removing inside a for-each loop
     * would throw ConcurrentModificationException; the next lookup for that package then retries
     * createPackageContext.
     */
    public void markAsAvailable(String pkgname)
    {
    	for (Iterator<String> it = mNotFoundPackage.iterator(); it.hasNext();) {
    		String pkg = it.next();
			if (pkg.equals(pkgname)){
				it.remove();
			}
		}
    }
    
    /**
     * Linear scan of the not-found list using exact string equality.
     */
    public boolean hasIt(String pkgname)
    {
    	boolean has = false;
    	for (String pkg : mNotFoundPackage) {
			if (pkg.equals(pkgname)){
				has = true;
				break;
			}
		}
    	return has;
    }

    /**
     * Returns mContext itself for the host package, for a listed package, or when the package is
     * not installed; getSkinResourceId relies on that identity to skip name mapping. For example,
     * the first lookup of an uninstalled package name adds it to the list, and later lookups log a
     * warning and return mContext at once.
     */
    private Context getSkinContext(String packageName) {
        Context skinCtx;
        if (packageName.equals(mContext.getPackageName())) {// exactly match
                                                            // case
            skinCtx = mContext;
        } else {
            try {
            	if (hasIt(packageName)){
            		Log.w(LOGTAG, "not found packatge:" + packageName+"use defualt package");
            		skinCtx = mContext;
            	}else{
            		// A package context gives access to another installed package's Resources; the
            		// flags also load that package's code and ignore security checks.
            		skinCtx = mContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
            	}
            } catch (PackageManager.NameNotFoundException ex) {
                Log.w(LOGTAG, "not found packatge:" + packageName);
            	if (!hasIt(packageName))
            	{
            		// The guard keeps each missing name in the list at most once.
            		mNotFoundPackage.add(packageName);
            	}
                skinCtx = mContext;
            }
        }
        return skinCtx;
    }

    /**
     * Returns the id inside the skin package, or 0 when the skin has no resource with the same
     * name and type; unlike the typed getters it does not fall back, and the id only makes sense
     * against getSkinResources().
     */
    public int getSkinResourceId(int resid) {

        String defaultPackageName = this
                .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
        Context actReference = getSkinContext(defaultPackageName);

        int defaultResid = this.getSkinResourceId(actReference, resid); 


        return defaultResid;
    }
    
    /**
     * Resources of the selected skin package, or the host's own when getSkinContext falls back to
     * mContext.
     */
    public Resources getSkinResources(){
    	 String defaultPackageName = this
                 .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
         Context actReference = getSkinContext(defaultPackageName);
         return actReference.getResources();
    }

    // Maps a local resource id to the id of the same-named resource in the skin package
    private int getSkinResourceId(Context skinCtx, int localResId) {
        // Mapping goes by entry name and type: a local drawable named "bg" becomes
        // getIdentifier("bg", "drawable", skinPackage), which yields 0 if the skin lacks it; for
        // the host context the local id passes through unchanged.
        if (skinCtx != mContext) {
            String name = mContext.getResources().getResourceEntryName(
                    localResId);
            String type = mContext.getResources().getResourceTypeName(
                    localResId);
            return skinCtx.getResources().getIdentifier(name, type,
                    skinCtx.getPackageName());
        } else {
            return localResId;
        }
    }

    public String getString(String packageName, int resid) {
        Context skinCtx = getSkinContext(packageName);
        int defaultResid = this.getSkinResourceId(skinCtx, resid);

        // A non-positive id means the skin lacks the resource, so the host's original id is used;
        // the drawable, dimension, color and animation getters follow the same pattern.
        if (defaultResid <= 0) {
            Log.w(LOGTAG, "not found resource id in package:"
                    + packageName + "use default context");
            return mContext.getString(resid);
        } else {
            return skinCtx.getString(defaultResid);
        }
    }

    public Drawable getDrawable(int resid) {
        String defaultPackageName = this
                .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
        return getDrawable(defaultPackageName, resid);
    }

    public Drawable getDrawable(String packageName, int resid) {
        Context skinCtx = this.getSkinContext(packageName);
        int defaultResid = this.getSkinResourceId(skinCtx, resid);

        if (defaultResid <= 0) {
            Log.w(LOGTAG, "not found resource id in package:"
                    + packageName + "use default context");
            return mContext.getResources().getDrawable(resid);
        } else {
            return skinCtx.getResources().getDrawable(defaultResid);
        }
    }

    public int getDimensionPixelSize(int resid) {
        String defaultPackageName = this
                .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
        return getDimensionPixelSize(defaultPackageName, resid);
    }

    public int getDimensionPixelSize(String packageName, int resid) {
        Context skinCtx = this.getSkinContext(packageName);
        int defaultResid = this.getSkinResourceId(skinCtx, resid);

        if (defaultResid <= 0) {
            Log.w(LOGTAG, "not found resource id in package:"
                    + packageName + "use default context");
            return mContext.getResources().getDimensionPixelSize(resid);
        } else {
            return skinCtx.getResources().getDimensionPixelSize(defaultResid);
        }
    }

    public int getColor(int resid) {
        String defaultPackageName = this
                .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
        return getColor(defaultPackageName, resid);
    }

    public int getColor(String packageName, int resid) {
        Context skinCtx = this.getSkinContext(packageName);
        int defaultResid = this.getSkinResourceId(skinCtx, resid);

        if (defaultResid <= 0) {
            Log.w(LOGTAG, "not found resource id in package:"
                    + packageName + "use default context");
            return mContext.getResources().getColor(resid);
        } else {
            return skinCtx.getResources().getColor(defaultResid);
        }
    }

    /**
     * Reads key skinType from the private "skin" preferences file; a missing key yields the host
     * package name, which getSkinContext maps straight to mContext.
     */
    private String getDefaultSkinPackageName(String skinType) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "skin", Context.MODE_PRIVATE);
        return sp.getString(skinType, mContext.getPackageName());
    }

    /**
     * Not-found, XML and IO errors are printed and swallowed, so the caller gets null on any
     * failure.
     */
    public Drawable getAnimationDrawable(int resid) {
        String defaultPackageName = this
                .getDefaultSkinPackageName(DEFAULT_SKIN_NAME);
        Drawable dr = null;
        try {
            dr = getAnimationDrawable(defaultPackageName, resid);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dr;
    }

    public Drawable getAnimationDrawable(String packageName, int resid)
            throws Resources.NotFoundException, XmlPullParserException, IOException {
        Context skinCtx = this.getSkinContext(packageName);
        int defaultResid = this.getSkinResourceId(skinCtx, resid);


        if (defaultResid <= 0) {
            Log.w(LOGTAG, "not found resource id in package:"
                    + packageName + "use default context");
            // createFromXml is Drawable's static factory, so the result is whatever drawable the
            // animation XML describes, built against the matching Resources.
            return AnimationDrawable.createFromXml(
                    mContext.getResources(),
                    mContext.getResources().getAnimation(
                            resid));
        } else {
            return AnimationDrawable.createFromXml(
                    skinCtx.getResources(),
                    skinCtx.getResources().getAnimation(
                            defaultResid));
        }
    }

}
