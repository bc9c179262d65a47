/*
 * Base holder for a bitmap that is set from outside. Subclasses may override the empty clear hook.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;

public class BitmapHolder
{
  protected Bitmap bitmap;

  public final void setBitmap(Bitmap paramBitmap)
  {
    this.bitmap = paramBitmap;
  }

  protected void clear()
  {
  }
}
