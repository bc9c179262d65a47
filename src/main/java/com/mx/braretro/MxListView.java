/*
 * A list view that builds its context menu in onCreateMxContextMenu: a set ContextMenuListener
 * gets the whole job; otherwise an MxContextMenuListener fills a new MxContextMenu on the root
 * view and gets the chosen item.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose long press opens the main frame's context menu, filled by its listener.
 * @see com.mx.braretro.MxExpandableListView
 */
public class MxListView extends ListView implements ContextMenuListener {
	private ContextMenuListener contextMenuListener;
	private MxContextMenu.MxContextMenuListener mxContextMenuListener;

	public MxListView(Context context) {
		super(context);
		init();
	}

	public MxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setLongClickable(true);
		setOnLongClickListener(new ListLongClickListener(this));
	}

	public final void setContextMenuListener(ContextMenuListener l) {
		this.contextMenuListener = l;
	}

	public final void setMxContextMenuListener(MxContextMenu.MxContextMenuListener l) {
		this.mxContextMenuListener = l;
	}

	@Override
	public boolean onCreateMxContextMenu(ContextMenuView menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (contextMenuListener != null) {
			// A ContextMenuListener takes precedence; when both are set, the MxContextMenuListener
			// is never asked.
			return contextMenuListener.onCreateMxContextMenu(menu, view, menuInfo);
		}
		if (mxContextMenuListener != null) {
			// The anonymous menu passes a clicked item to the listener with the same menuInfo it
			// was created for.
			MxContextMenu m = new MxContextMenu((ViewGroup) getRootView(), mxContextMenuListener) { @Override protected void onContextMenuItemClick(MxMenuItem item) { mxContextMenuListener.onMxMenuItemClick(item, menuInfo); } };
			if (mxContextMenuListener.onCreateMxContextMenu(m, view, menuInfo)) {
				// Shown only when the listener returns true; a false return discards the menu.
				m.show();
			}
		}
		// Always false, even after a menu was shown.
		return false;
	}

	@Override
	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		if (contextMenuListener != null) {
			contextMenuListener.onMxMenuItemClick(item, menuInfo);
		}
	}

	/**
	 * drop the adapter and the listeners
	 */
	public void clear() {
		// With both listeners null, onCreateMxContextMenu shows nothing until new ones are set.
		setAdapter(null);
		contextMenuListener = null;
		mxContextMenuListener = null;
	}
}
