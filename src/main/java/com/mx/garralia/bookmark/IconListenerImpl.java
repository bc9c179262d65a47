package com.mx.garralia.bookmark;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

final class IconListenerImpl
  implements WebIconDatabase.IconListener
{
  public final void onReceivedIcon(String paramString, Bitmap paramBitmap)
  {
    String str = "onReceivedIcon; url:" + paramString;
    BookmarkDb.updateFavicon(paramString, paramBitmap);
  }
}
