/*
 * Shows a list-style popup menu whose rows are the menu's visible items, built on the item list
 * and popup handling of MxMenuBase. The constructor inflates the list layout, installs it as the
 * popup content and binds the list to the shared adapter. When showMenu finds that adapter empty,
 * initlize fills it from the visible items. A tap hides the menu, empties both the item list and
 * the adapter, then passes the item to onContextMenuItemClick, so items must be added again before
 * the next show.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.garralia.tablet.R;

public class MxContextMenu extends MxMenuBase
{
	public interface MxContextMenuListener extends MxMenuItem.MxMenuItemClickListener
	{
		public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo);
	}

	/**
	 * Holds the same context as the base class's mContext, used here for inflating and for reading
	 * dimensions.
	 */
	private Context mContext;

	public MxContextMenu(ViewGroup mainContainer, MxMenuItem.MxMenuItemClickListener l)
    {
		this(mainContainer, l, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    public MxContextMenu(ViewGroup mainContainer, MxMenuItem.MxMenuItemClickListener l, int width, int height)
    {
    	super(mainContainer,l, width, height);
    	mContext = mainContainer.getContext();
    	
    	View menuView = View.inflate(mContext, R.layout.context_menu_view, null);     	    

        ListView gridView = (ListView)menuView.findViewById(R.id.context_menu_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// the list shows only the visible items, so look up by adapter position
				MxMenuItem item = mAdapter.getItem(position);
				// For example, with items A, hidden B and C, the adapter holds A and C, so tapping
				// row 1 gives C.
				hide();
				// clear runs before the callback, but the tapped item is still held in item, so
				// the callback can use it even though it is no longer in the menu.
				clear();
				onContextMenuItemClick(item);
			}
		});
        
        setMenuView(menuView);
                
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void show()
    {
        showMenu(Gravity.TOP | Gravity.LEFT, 0, 0);    
    }

    @Override
    public View getItemView(int position)
    {
        MxMenuItemImpl itemView =(MxMenuItemImpl) mAdapter.getItem(position);
        // The item object itself is the row view, so every item must be an MxMenuItemImpl, as
        // createMenuItemImpl makes, or the cast fails. convertView is never reused. Each call sets
        // full width and the context_menu_item_height dimension as the row height.
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(int)mContext.getResources().getDimension(R.dimen.context_menu_item_height)));
        return itemView;
    }
    
    /**
     * Does nothing here; subclasses override it to act on the tapped item, which arrives after the
     * menu is hidden and cleared.
     */
    protected void onContextMenuItemClick(MxMenuItem item){};
    
    boolean centerLayout = false;

    @Override
    public MxMenuItem createMenuItemImpl()
    {
        return new MxMenuItemImpl(mContext,R.layout.context_menu_item,R.id.context_menu_item_title,R.id.context_menu_item_icon);
    }

    @Override
    public void initlize()
    {
        // Turning off auto-notify keeps clear and each add from refreshing the list; the single
        // notifyDataSetChanged afterwards publishes the rebuilt rows.
        mAdapter.setNotifyOnChange(false);
        
        mAdapter.clear();
        for(MxMenuItem item : mMenuItems)
        {
            if(item.isVisible())
                mAdapter.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }
}
