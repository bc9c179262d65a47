/*
 * Bitmap holder that, when cleared, saves its bitmap as the quick dial row's icon. It converts the
 * bitmap to bytes with BrowserUtils.bitmapToBytes and writes them through QuickDialDao. It also
 * puts the bitmap into the shared cache under the same key.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.mx.garralia.net.BrowserUtils;

import java.util.HashMap;

final class ThumbnailSaveCallback extends BitmapHolder {
    final MxHomeView homeView;
    /**
     * Holds the row _id that QuickDialAdapter passes, used both as the DAO key and as the cache
     * key.
     */
    private int position;
    private HashMap cache;

    public ThumbnailSaveCallback(MxHomeView homeview, int pos, HashMap etc) {
        super();
        homeView = homeview;
        position = pos;
        cache = etc;
    }

    @Override
    public final void clear() {
        Bitmap bm = bitmap;
        byte[] bytes = BrowserUtils.bitmapToBytes(bm);
        ContentValues cv = new ContentValues();
        cv.put("icon", bytes);
        QuickDialDao.updateValues(cv, position);
        cache.put(position, bm);
    }

}
