/*
 * Popup menu that shows its items as rows of a ListView inflated from the context_menu_view
 * layout. populate copies the visible items into the shared adapter. createItem and createItemView
 * build and size MxMenuItemImpl rows. A row tap goes through ContextMenuItemClickListener, which
 * dismisses and clears the menu and then calls onItemSelected. That method does nothing here, so a
 * subclass has to override it to act on the choice.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mx.garralia.tablet.R;

public class ContextMenuView extends AbstractPopupMenu {
	boolean dismissed;
	private Context context2;

	public ContextMenuView(ViewGroup v, MenuItemClickListener ccl, int cameralocation) {
		// The popup's height wraps its content, so it grows with the number of visible rows.
		super(v, ccl, cameralocation, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.dismissed = false;
		this.context2 = v.getContext();
		View contentMenuView = View.inflate(this.context2, R.layout.context_menu_view, null);
		ListView gv = (ListView)contentMenuView.findViewById(R.id.context_menu_grid_view);
		// The click listener is attached before the adapter, and both go on the same list view.
		gv.setOnItemClickListener(new ContextMenuItemClickListener(this));
		this.setContentView(contentMenuView);
		gv.setAdapter(this.adapter);
	}

	/**
	 * Called after the menu is already dismissed and its items cleared, so an override should rely
	 * only on the item passed in.
	 */
	protected void onItemSelected(MenuItem mi) {
		
	}
	
	@Override
	public final void show() {
		
	}
	
	@Override
	public final View createItemView(int position) {
		MxMenuItemImpl mmi = (MxMenuItemImpl)this.adapter.getItem(position);
		// Each row fills the list's width and takes a fixed height from the
		// context_menu_item_height dimension; getDimension returns a float, which is cut down to
		// whole pixels.
		ViewGroup.LayoutParams lp = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)this.context2.getResources().getDimension(R.dimen.context_menu_item_height));
		mmi.setLayoutParams(lp);
		// The title colour is reset each time a row is handed out, since the same item object can
		// be shown again.
		mmi.resetTitleColor();
		return mmi;
	}

	@Override
	public final MenuItem createItem() {
		return new MxMenuItemImpl(this.context2, R.layout.context_menu_item, R.id.context_menu_item_title, R.id.context_menu_item_icon);
	}
	
	@Override
	public final void populate() {
		// Change notifications are held back while the adapter is rebuilt, so the list refreshes
		// once through notifyDataSetChanged at the end.
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		for (int i=0;i<this.items.size();i++) {
			MenuItem o = (MenuItem)this.items.get(i);
			// Hidden items stay in the menu's items but are left out of the adapter, so list
			// positions count visible items only.
			if (o.isVisible()) {
				this.adapter.add(o);
			}
		}
		this.adapter.notifyDataSetChanged();
	}
}
