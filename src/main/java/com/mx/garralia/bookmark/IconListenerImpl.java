/*
 * Saves each icon that WebIconDatabase reports for a page url onto matching bookmarks through
 * BookmarkDb.updateFavicon.
 */
package com.mx.garralia.bookmark;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

final class IconListenerImpl
  implements WebIconDatabase.IconListener
{
  public final void onReceivedIcon(String paramString, Bitmap paramBitmap)
  {
    BookmarkDb.updateFavicon(paramString, paramBitmap);
  }
}
