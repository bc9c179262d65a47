/*
 * Pairs a skin name with a weakly held icon bitmap, so the cache never keeps a bitmap alive on its
 * own; getBitmap returns null once the bitmap has been collected.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

final class BitmapCacheEntry
{

    public BitmapCacheEntry(MxSkinStoreClientView mxskinstoreclientview, String s, Bitmap bitmap)
    {
        super();
        owner = mxskinstoreclientview;
        skinName = s;
        bitmapRef = new WeakReference(bitmap);
    }

    public final Bitmap getBitmap()
    {
        return (Bitmap)bitmapRef.get();
    }

    final MxSkinStoreClientView owner;
    public String skinName;
    WeakReference bitmapRef;
}
