/*
 * Looks up drawables, colors, dimensions, animations and strings in the selected skin package,
 * falling back to the app's own resources when the skin lacks them. The selected skin is a package
 * name stored in the "skin" shared preferences under "default_skin_name", and it defaults to the
 * app's package. getSkinContext turns that name into a Context and remembers names that could not
 * be found. mapResourceId then translates an app resource id into the skin's id by entry name and
 * type. setContext must be called before any lookup, since every path reads the stored context.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.garralia.net.BrowserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class SkinManager {
    private static SkinManager instance = null;
    private Context context;
    /**
     * Package names whose context could not be created. Lookups for these names go straight to the
     * app context until removeMissingPackage drops the name.
     */
    private List missingPackages = new ArrayList();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        if (instance == null)
            instance = new SkinManager();
        return instance;
    }

    public final void setContext(Context context1) {
        context = context1;
    }

    /**
     * Removes every matching entry, so the next lookup tries again to create that package's
     * context.
     */
    public final void removeMissingPackage(String packageName) {
        for (Iterator iterator = missingPackages.iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            if (s.equals(packageName))
                iterator.remove();
        }
    }

    public final boolean isMissingPackage(String pkgName) {
        for (Iterator iterator = missingPackages.iterator(); iterator.hasNext(); )
            if (((String) iterator.next()).equals(pkgName))
                return true;

        return false;
    }

    /**
     * Returns the app's own context for its own package, for a remembered missing package, or when
     * the package cannot be found. Otherwise it returns a newly created context for the skin
     * package.
     */
    private Context getSkinContext(String pkgName) {
        if (pkgName.equals(context.getPackageName()))
            return context;

        Context pkgContext;
        try {
            if (isMissingPackage(pkgName)) {
                String s1 = "not found packatge:" + pkgName + "use defualt package";
                return context;
            }
            // The flag value 3 combines CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY.
            pkgContext = context.createPackageContext(pkgName, 3);
        } catch (PackageManager.NameNotFoundException namenotfoundexception) {
            String s2 = "not found packatge:" + pkgName;
            // The check keeps a single entry per name.
            if (!isMissingPackage(pkgName))
                missingPackages.add(pkgName);
            return context;
        }
        return pkgContext;
    }

    /**
     * Returns 0 when the selected skin package has no resource with the same name and type.
     */
    public final int getSkinResourceId(int i) {
        return mapResourceId(getSkinContext(getSkinPreference("default_skin_name")), i);
    }

    public final Resources getSkinResources() {
        return getSkinContext(getSkinPreference("default_skin_name")).getResources();
    }

    /**
     * Translates an app resource id into the skin package's id by entry name and type. For
     * example, the app's id for drawable main_frame_bg becomes whatever id the skin gives drawable
     * main_frame_bg, or 0 if the skin has none. When given the app context, the id comes back
     * unchanged.
     */
    private int mapResourceId(Context context1, int i) {
        Context context2 = context;
        int n = i;
        if (context1 != context2) {
            String name = context.getResources().getResourceEntryName(i);
            String type = context.getResources().getResourceTypeName(i);
            n = context1.getResources().getIdentifier(name, type, context1.getPackageName());
        }
        return n;
    }

    /**
     * Reads skin_name from the given package rather than the selected one. It falls back to the
     * app's own string when that package lacks the resource.
     */
    public final String getSkinName(String pkgName) {
        Context context = getSkinContext(pkgName);
        String skinName;
        int n = mapResourceId(context, R.string.skin_name);
        if (n <= 0) {
            String s1 = "not found resource id in package:" + pkgName + "use default context";
            skinName = this.context.getString(R.string.skin_name);
        } else {
            skinName = context.getString(n);
        }
        return skinName;
    }

    /**
     * When the favouriteMenu preference is set, the drawable is loaded a second time and passed
     * through BrowserUtils.convertDrawable before it is returned.
     */
    public final Drawable getSkinDrawable(int i) {
        String pkgName = getSkinPreference("default_skin_name");
        Drawable drawable = loadSkinDrawable(pkgName, i);
        if (BrowserPreferences.getInstance().favouriteMenu) {
            drawable = loadSkinDrawable(pkgName, i);
            drawable = BrowserUtils.convertDrawable(drawable);
        }
        return drawable;
    }

    private Drawable loadSkinDrawable(String pkgName, int i) {
        Context context1 = getSkinContext(pkgName);
        int n = mapResourceId(context1, i);
        Drawable drawable;
        // If the skin lacks the resource, the app's drawable under the original id is used
        // instead.
        if (n <= 0) {
            String s1 = "not found resource id in package:" + pkgName
                    + "use default context";
            drawable = context.getResources().getDrawable(i);
        } else {
            drawable = context1.getResources().getDrawable(n);
        }
        return drawable;
    }

    /* The forms other callers use for the skin lookups above. */
    public final Drawable getDrawable(int i) {
        return getSkinDrawable(i);
    }

    /**
     * Each call loads the drawable again through getSkinDrawable; nothing is kept between calls
     * here.
     */
    public final Drawable getCachedDrawable(int i) {
        return getSkinDrawable(i);
    }

    public final int getColor(int i) {
        return getSkinColor(i);
    }

    public final Resources getResources() {
        return getSkinResources();
    }

    public final int getResourceId(int i) {
        return getSkinResourceId(i);
    }

    public final int getDrawableId(int i) {
        return getSkinResourceId(i);
    }

    /**
     * Returns the cover width in pixels from the skin's dimension, or the app's own value when the
     * skin lacks it.
     */
    public final int getTabWidgetCoverWidth() {
        String s1 = getSkinPreference("default_skin_name");
        Context skinContext = getSkinContext(s1);
        int n = mapResourceId(skinContext, R.dimen.tab_widget_cover_width);
        int width;
        if (n <= 0) {
            String s2 = "not found resource id in package:" + s1
                    + "use default context";
            width = context.getResources().getDimensionPixelSize(
                    R.dimen.tab_widget_cover_width);
        } else {
            width = skinContext.getResources().getDimensionPixelSize(n);
        }
        return width;
    }

    /**
     * Uses the same lookup and fallback as getTabWidgetCoverWidth, but for a color.
     */
    public final int getSkinColor(int i) {
        String s1 = getSkinPreference("default_skin_name");
        Context skinContext = getSkinContext(s1);
        int n = mapResourceId(skinContext, i);
        int color;
        if (n <= 0) {
            String s2 = "not found resource id in package:" + s1
                    + "use default context";
            color = context.getResources().getColor(i);
        } else {
            color = skinContext.getResources().getColor(n);
        }
        return color;
    }

    /**
     * Mode 0 is MODE_PRIVATE. The default is the app's package name, so with no stored choice
     * every lookup resolves against the app itself.
     */
    private String getSkinPreference(String key) {
        return context.getSharedPreferences("skin", 0).getString(key,
                context.getPackageName());
    }

    /**
     * Parses the animation XML from the skin, or from the app when the skin lacks it. On a missing
     * resource or a parse error, it prints the trace and returns null.
     */
    public final Drawable getSkinAnimation(int i) {
        String pkgName = getSkinPreference("default_skin_name");
        Drawable drawable = null;
        try {
            Context skinContext = getSkinContext(pkgName);
            int n = mapResourceId(skinContext, i);
            if (n <= 0) {
                String s1 = "not found resource id in package:" + pkgName
                        + "use default context";
                drawable = AnimationDrawable.createFromXml(context
                        .getResources(), context.getResources()
                        .getAnimation(i));
            } else {
                drawable = AnimationDrawable.createFromXml(skinContext
                        .getResources(), skinContext.getResources()
                        .getAnimation(n));
            }
        } catch (Resources.NotFoundException notfoundexception) {
            notfoundexception.printStackTrace();
        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return drawable;
    }

    /**
     * True only when the selected skin is the diy package name.
     */
    public final boolean isDiySkin() {
        String s = getSkinPreference("default_skin_name");
        return s != null && "com.mx.garralia.skin.diy".equals(s);
    }

    /**
     * With no stored picture path, returns the diy package's main_frame_bg. loadSkinDrawable takes
     * that from the app when the package is absent.
     */
    public final Drawable getDiyDrawable() {
        SharedPreferences pref = context.getSharedPreferences("skin", 0);
        String picPath = pref.getString("diy_skin_pic", null);
        Drawable drawable = null;
        if (picPath == null || "".equals(picPath)) {
            drawable = loadSkinDrawable("com.mx.garralia.skin.diy", R.drawable.main_frame_bg);
        } else {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(picPath);
            } catch (Throwable e) {
                e.printStackTrace();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(picPath, options);
            }
            // getOrientation gives the display rotation. For 1 and 3, the 90 and 270 degree
            // rotations, the bitmap is passed with the screen width and height to
            // BitmapUtils.scaleBitmap.
            int orientation = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getOrientation();

            String s2 = "orientation: " + orientation;
            if (orientation == 1 || orientation == 3) {
                int h = (int) BrowserUtils.getScreenHeight(context);
                int w = (int) BrowserUtils.getScreenWidth(context);
                bitmap = BitmapUtils.scaleBitmap(bitmap, w, h);
            }
            drawable = new BitmapDrawable(bitmap);
        }

        return drawable;
    }

}
