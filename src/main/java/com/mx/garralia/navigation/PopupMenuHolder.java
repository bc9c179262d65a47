/*
 * Supplies a popup window and receives the grid position set just before the popup is shown.
 */
package com.mx.garralia.navigation;

import android.widget.PopupWindow;

public abstract interface PopupMenuHolder
{
  public abstract void setPosition(int paramInt);

  public abstract PopupWindow getPopupWindow();
}
