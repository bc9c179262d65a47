/*
 * Menu entry contract used by AbstractPopupMenu: items are titled, given an icon, found by command
 * id, and reset before their fields are set.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;

public interface MenuItem {

    public abstract void setTitle(CharSequence title);

    public abstract void setIcon(Drawable icon);

    public abstract void setIconId(int iconId);

    int getCommandId();

    public abstract void reset();

	public abstract void setCommandId(int groupId);

    public abstract boolean isVisible();
}
