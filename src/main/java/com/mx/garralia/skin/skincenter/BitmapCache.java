/*
 * Caches skin icons by skin name as weak references, so the garbage collector may reclaim them at
 * any time. getBitmap scans the list for the first entry with that name. When there is no entry,
 * or its bitmap was collected, it reloads the icon through MxSkinStoreClientView.loadSkinIcon.
 * putBitmap appends without checking for duplicates, so a name can have several entries, and only
 * the first one is ever returned.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

final class BitmapCache
{

    public BitmapCache(MxSkinStoreClientView mxskinstoreclientview)
    {
        super();
        owner = mxskinstoreclientview;
        bitmaps = new ArrayList();
    }

    public final Bitmap getBitmap(String s)
    {
        Iterator iterator = bitmaps.iterator();
        BitmapCacheEntry bitmapcacheentry;
        do
        {
            if(!iterator.hasNext())
                break;
            bitmapcacheentry = (BitmapCacheEntry)iterator.next();
            if(!bitmapcacheentry.skinName.equals(s))
                continue;
            Bitmap bitmap = bitmapcacheentry.getBitmap();
            if(bitmap == null)
            {
                // A collected entry is refilled in place, so reloads do not grow the list; if the
                // reload returns null, the entry holds null and null is returned.
                bitmap = MxSkinStoreClientView.loadSkinIcon(owner, s);
                bitmapcacheentry.bitmapRef = new WeakReference(bitmap);
            }
            return bitmapcacheentry.getBitmap();
        } while(true);
        // No entry matched, so only a non-null load is cached, and a failed name is loaded again
        // on the next call.
        Bitmap loaded = MxSkinStoreClientView.loadSkinIcon(owner, s);
        if(loaded != null)
            putBitmap(s, loaded);
        return loaded;
    }

    public final void putBitmap(String s, Bitmap bitmap)
    {
        BitmapCacheEntry bitmapcacheentry = new BitmapCacheEntry(owner, s, bitmap);
        bitmaps.add(bitmapcacheentry);
    }

    final MxSkinStoreClientView owner;
    private ArrayList bitmaps;
}
