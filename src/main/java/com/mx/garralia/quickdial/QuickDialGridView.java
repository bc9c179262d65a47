/*
 * Grid view that receives the app's own context-menu callbacks and forwards them to a single
 * registered listener. When no listener is set, menu creation and item clicks do nothing.
 */
package com.mx.garralia.quickdial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.GridView;

import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuItem;

public class QuickDialGridView extends GridView implements MxContextMenu.MxContextMenuListener	{
	private static final String LOGTAG = "MxListView";
	
	private MxGridViewContextMenuListener mxContextMenuListener;
	
	/**
	 * Implemented by the screen that owns the grid, to fill the menu for a pressed item and to
	 * handle the chosen entry.
	 */
	public interface MxGridViewContextMenuListener {
		void onMxGridViewMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo);

        boolean onCreateMxGridViewContextMenu(MxContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
	}
	
	public QuickDialGridView(Context context) {
		this(context, null);
	}
	
	public QuickDialGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMxGridViewContextMenuListener(
            MxGridViewContextMenuListener mxContextMenuListener) {
        this.mxContextMenuListener = mxContextMenuListener;
    }
	
    /**
     * Makes the protected getContextMenuInfo reachable from outside the view, so a listener can
     * find out which grid item the menu belongs to.
     */
    public ContextMenu.ContextMenuInfo getMxContextMenuInfo() {
        return super.getContextMenuInfo();
    }


	@Override
	public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		 if (mxContextMenuListener != null) {
			 mxContextMenuListener.onMxGridViewMenuItemClick(item, menuInfo);
		 }
	}
	
	@Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if(null != mxContextMenuListener) {
            mxContextMenuListener.onCreateMxGridViewContextMenu(menu, view, menuInfo);
        }
        // Returns true whether or not a listener is set; the listener's own boolean result is
        // ignored.
        return true;
    }
}
