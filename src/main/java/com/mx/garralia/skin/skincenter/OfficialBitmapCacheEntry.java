/*
 * Holds one skin name and a weak reference to its icon for OfficialBitmapCache; getBitmap yields
 * null once the bitmap has been reclaimed, and the cache takes that as a signal to reload.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

final class OfficialBitmapCacheEntry
{

    public OfficialBitmapCacheEntry( OfficialSkinViewWrapper officialskinviewwrapper1, String s, Bitmap bitmap)
    {
        super();
        owner = officialskinviewwrapper1;
        skinName = s;
        bitmapRef = new WeakReference(bitmap);
    }

    public final Bitmap getBitmap()
    {
        return (Bitmap)bitmapRef.get();
    }

    final  OfficialSkinViewWrapper owner;
    public String skinName;
    WeakReference bitmapRef;
}
