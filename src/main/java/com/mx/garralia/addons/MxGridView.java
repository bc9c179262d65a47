/*
 * GridView that passes menu events from the ContextMenuListener interface on to a
 * ContextMenuCallback when one is set. A measure mode can be switched so that the grid measures
 * its full content height.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MxGridView extends GridView
    implements com.mx.braretro.ContextMenuListener
{
     private ContextMenuCallback contextMenuListener;
     private int measureMode;

    public MxGridView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        measureMode = 0;
    }

    public MxGridView(Context context)
    {
        this(context, null);
    }

    public final void setContextMenuListener(ContextMenuCallback contextmenucallback)
    {
        contextMenuListener = contextmenucallback;
    }

    public void onMxMenuItemClick(com.mx.braretro.MenuItem menuitem, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        if(contextMenuListener != null)
            contextMenuListener.onCreateContextMenu(menuitem, contextmenuinfo);
    }

    public boolean onCreateMxContextMenu(com.mx.braretro.ContextMenuView contextmenuview, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        if(contextMenuListener != null)
            contextMenuListener.onContextItemSelected(contextmenuview, contextmenuinfo);
        // Returns true even when no callback is set.
        return true;
    }

    public void onMeasure(int i, int j)
    {
        switch(measureMode)
        {
        // mode 1 lets the grid take the full height of its content
        case 1:
		// Only the height spec is replaced, and the width keeps the parent's constraint. Any other
		// mode, including the default 0, measures normally.
		j = android.view.View.MeasureSpec.makeMeasureSpec(0x1fffffff, 0x80000000);
        	break;
        }
        super.onMeasure(i, j);
    }

    public final void setMeasureMode(int i)
    {
        measureMode = i;
    }
}
