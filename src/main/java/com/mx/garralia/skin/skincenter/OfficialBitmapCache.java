/*
 * Weakly caches installed-skin icons by skin name for OfficialSkinViewWrapper. When an entry is
 * missing or its bitmap has been collected, it reloads through
 * OfficialSkinViewWrapper.loadSkinIcon. Each lookup is a linear scan that returns the first
 * matching entry. A new entry is added only for a non-null load, so a name whose load fails is
 * retried on every call.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

final class OfficialBitmapCache
{

    public OfficialBitmapCache( OfficialSkinViewWrapper officialskinviewwrapper1)
    {
        super();
        owner = officialskinviewwrapper1;
        bitmaps = new ArrayList();
    }

    public final Bitmap getBitmap(String s)
    {
        Iterator iterator = bitmaps.iterator();
        OfficialBitmapCacheEntry officialbitmapcacheentry;
        do
        {
            if(!iterator.hasNext())
                break;
            officialbitmapcacheentry = (OfficialBitmapCacheEntry)iterator.next();
            if(officialbitmapcacheentry.skinName.equals(s))
            {
                Bitmap bitmap = officialbitmapcacheentry.getBitmap();
                if(bitmap == null)
                {
                    bitmap = OfficialSkinViewWrapper.loadSkinIcon(owner, s);
                    // The existing entry is refilled in place; if the reload returns null, the
                    // entry keeps null, null is returned, and the next call tries again.
                    officialbitmapcacheentry.bitmapRef = new WeakReference(bitmap);
                }
                return officialbitmapcacheentry.getBitmap();
            }
        } while(true);
        Bitmap loaded = OfficialSkinViewWrapper.loadSkinIcon(owner, s);
        if(loaded != null)
        {
            OfficialBitmapCacheEntry officialbitmapcacheentry1 = new OfficialBitmapCacheEntry(owner, s, loaded);
            bitmaps.add(officialbitmapcacheentry1);
        }
        return loaded;
    }

    final  OfficialSkinViewWrapper owner;
    private ArrayList bitmaps;
}
