/*
 * For each queued SkinInfo, execute2 downloads the icon from iconUrl and puts it in the owner's
 * bitmap cache under the package name. It then writes the icon as a PNG named after the package
 * into AppConfig.skinDir. After each successful download it sends a message with what 1 to the
 * handler, which StoreRefreshHandler treats as a list refresh. A null download skips the item and
 * sends no message.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.AppConfig;
import com.mx.garralia.net.BrowserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class BitmapSaveTask extends com.mx.braretro.UiTask
{

    public BitmapSaveTask(MxSkinStoreClientView mxskinstoreclientview, Handler handler)
    {
        super(handler, 8388627);
        pending = new ArrayList();
        owner = mxskinstoreclientview;
    }

    /**
     * Appends to the list that execute2 walks; duplicates are kept.
     */
    public final void enqueue(SkinInfo skininfo)
    {
        pending.add(skininfo);
    }

    protected final void execute2()
    {
        Iterator iterator = pending.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            SkinInfo skininfo = (SkinInfo)iterator.next();
            Bitmap bitmap = BrowserUtils.downloadBitmap(skininfo.iconUrl);
            if(bitmap == null)
                continue;
            owner.bitmapCache.putBitmap(skininfo.packageName, bitmap);
            String skinDir = String.valueOf(AppConfig.skinDir);
            // The path is skinDir, then the package name, then .png, with no separator inserted: a
            // dir ending in skins/ and package a.b give skins/a.b.png.
            File file = new File((new StringBuilder(skinDir)).append(skininfo.packageName).append(".png").toString());
            try
            {
                // The file is written only when its canonical path lies under skinDir, so a
                // package name with path segments cannot write elsewhere; a failed check writes
                // nothing but still sends the message.
                if(isInsideDir(file, skinDir))
                {
                    FileOutputStream fileoutputstream = new FileOutputStream(file);
                    if(bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fileoutputstream))
                    {
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                filenotfoundexception.printStackTrace();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        } while(true);
    }

    /**
     * Both paths are resolved canonically, and the base gets a trailing separator, so that a
     * sibling such as skins2 does not count as inside skins.
     */
    private static boolean isInsideDir(File file, String dir) throws IOException
    {
        String base = new File(dir).getCanonicalPath();
        if(!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    final MxSkinStoreClientView owner;
    private ArrayList pending;
}
