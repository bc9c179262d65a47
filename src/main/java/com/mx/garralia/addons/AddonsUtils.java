/*
 * Helpers for the Play Store. hasMarket reports whether the package manager knows
 * com.android.vending, and searchMarket opens the store's details page for a package name.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AddonsUtils {
    public static boolean hasMarket(Context c) {
        boolean ret = false;
        try {
            PackageInfo pkg = c.getPackageManager()
                    .getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pkg != null) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static void searchMarket(Context c, String pkgname) {
        Uri uri = Uri
                .parse("market://details?id=" + pkgname);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles market: URIs, startActivity throws ActivityNotFoundException.
        c.startActivity(it);
    }
}
