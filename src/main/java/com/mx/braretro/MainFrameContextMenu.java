/*
 * Context menu owned by MxMainFrameLayout that reports the chosen item to its callback with the
 * layout's contextMenuInfo, which the layout sets before showing it.
 */
package com.mx.braretro;

import android.view.ViewGroup;

final class MainFrameContextMenu extends ContextMenuView
{

    protected final void onItemSelected(MenuItem item)
    {
        //call listener here.
    	callback.onMxMenuItemClick(item, frameLayout.contextMenuInfo);
    }

    MainFrameContextMenu(MxMainFrameLayout layout, ViewGroup group, MenuItemClickListener listener, int menu_width)
    {
        super(group, listener, menu_width);
        this.frameLayout = layout;
    }

    final MxMainFrameLayout frameLayout;
}
