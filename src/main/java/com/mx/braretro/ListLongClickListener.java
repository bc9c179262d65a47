/*
 * Long-click handler that opens the context menu of the list it was built with, whatever view was
 * pressed, and returns true to consume the event.
 */
package com.mx.braretro;

import android.view.View;

final class ListLongClickListener
implements android.view.View.OnLongClickListener
{
    public final boolean onLongClick(View v)
    {
        listView.showContextMenu();
        return true;
    }

    ListLongClickListener(android.widget.AbsListView mxlistview)
    {
        listView = mxlistview;
    }

    final android.widget.AbsListView listView;
}
