/*
 * Provides the base of a popup menu: it keeps a list of items and shows a content view in a
 * PopupWindow anchored to a parent view group. Callers add items by group and command id, then
 * call showMenu, which runs the subclass's initlize hook when hidden and shows the popup only if
 * the adapter then holds items. Subclasses create items, build each row's view and supply
 * initlize. The popup content is a FrameLayout that hides the menu on back, on the menu key, or on
 * a touch outside it.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

public  abstract class MxMenuBase implements MxMenu
{ 
    /**
     * Items in insertion order. Lookups by command id return the first match, and duplicate ids
     * are allowed.
     */
    protected ArrayList<MxMenuItem> mMenuItems = new ArrayList<MxMenuItem>();    
    
    /**
     * Holds what is displayed, kept apart from mMenuItems; showMenu checks its count, not the item
     * list.
     */
    public MenuAdapter mAdapter = null;
    
    private PopupWindow mMenuPopWin;

    private ViewGroup mParent;

    MenuConatiner mMenuContaier;

    protected Context mContext;
    
    protected MxMenuItem.MxMenuItemClickListener mItemClickListener;
    
    public MxMenuBase(ViewGroup mainContainer, MxMenuItem.MxMenuItemClickListener l)
    {
    	this(mainContainer, l, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MxMenuBase(ViewGroup mainContainer, MxMenuItem.MxMenuItemClickListener l, int width, int height)
    {       
        mParent = mainContainer;

        mMenuContaier = new MenuConatiner(mainContainer.getContext());

        // Passing true makes the popup focusable so its content receives key events, which is what
        // lets the container catch the back and menu keys.
        mMenuPopWin = new PopupWindow(mMenuContaier,width,height, true);

        mItemClickListener = l;
        
        mContext = mainContainer.getContext();
        
        mAdapter = new MenuAdapter();
    }
    
    public void showMenu(int gravirty,int x,int y)
    {
        // Runs initlize only while hidden, so calling showMenu on an open menu does not rebuild
        // it.
        if(!isShowing())
            initlize(); // the items added or hidden since the last show
        
        // An empty adapter shows nothing, even if mMenuItems has entries.
        if(mAdapter.getCount() <= 0)
            return;
        
        if(isShowing())
            return;
        
        mAdapter.notifyDataSetChanged();

        mMenuPopWin.showAtLocation(mParent, gravirty, x, y);
    }
    
    public void setItemClickListener(MxMenuItem.MxMenuItemClickListener l)
    {
        mItemClickListener = l;
    }
    
    public void setMenuAnimation(int animationStyle)
    {
        mMenuPopWin.setAnimationStyle(animationStyle);
    }

    class MenuConatiner extends FrameLayout
    {

        public MenuConatiner(Context context)
        {
            super(context);
        }

        public boolean dispatchKeyEvent(KeyEvent event)
        {
            // Back is consumed on both down and up events, while the menu key hides only on down,
            // and its up event falls through to super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                hide();
                return true;
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                hide();
                return true;
            }

            return super.dispatchKeyEvent(event);
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Coordinates are relative to the container, so a down at x = -5, or at x equal to the
            // width, lies outside and hides the menu.
            if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
            {
                hide();
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
            {
                hide();
                return true;
            }

            return super.onTouchEvent(event);
        }

    }
    
    public void setMenuView(View view)
    {
        // Replaces any earlier content, leaving the given view as the container's only child.
        mMenuContaier.removeAllViews();
        mMenuContaier.addView(view);
    }

    @Override 
    public MxMenuItem add(CharSequence title, int commandId) 
    { 
        return add(title,(Drawable)null,commandId); 
    } 
    @Override 
    public MxMenuItem add(CharSequence title, Drawable icon, int commandId) 
    { 
        // Items added without a group go to group 0.
        return add(0, title, icon, commandId); 
    } 
    @Override 
    public MxMenuItem add(int groupId, CharSequence title, int commandId) 
    { 
        return add(groupId, title, (Drawable)null, commandId); 
    } 
    @Override 
    public MxMenuItem add(int groupId, CharSequence title, Drawable icon, int commandId) 
    { 
        // The subclass builds the item, and the fields are set before it is appended, with no
        // check for an existing command id.
        MxMenuItem item = createMenuItemImpl();
        item.setGroupId(groupId);
        item.setTitle(title);
        item.setCommandId(commandId);
        item.setIcon(icon);        
        add(item);
        
        return item;
    } 
    
    @Override 
    public void add(MxMenuItem item) 
    { 
        mMenuItems.add(item);
    }

    
    @Override 
    public int getItemCount() 
    { 
        return mMenuItems.size(); 
    } 
    
    public MxMenuItem getItemAt(int position) 
    {
        return mMenuItems.get(position);
    } 
    
    @Override 
    public boolean isShowing() 
    { 
    	return mMenuPopWin.isShowing();        
    } 

    @Override
    public void hide()
    {
        if(mMenuPopWin.isShowing())
            mMenuPopWin.dismiss();
    }
    
    @Override 
    public void changeItemById(int id,MxMenuItem item) 
    { 
    	// Updates only the first item with this id, and does nothing if none matches.
    	MxMenuItem target = getItemById(id);
    	if (target != null)
    		target.setItem(item);
    } 
    
    @Override 
    public MxMenuItem getItemById(int id) 
    { 
    	MxMenuItem target = null;
    	for(MxMenuItem item : mMenuItems) 
    	{
    		if (item.getCommandId() == id)
    		{
    			target = item;
    			break;
    		}    			
    	}
    	return target; 
    } 
     
    @Override 
    public void clear() 
    { 
        // Empties both the displayed list and the stored items.
        mAdapter.clear();
        mMenuItems.clear();
    }
    
    @Override
    public boolean setGroupVisible(int groupId, boolean visible)
    {
    	// Changes only the items' flags; an open menu is not refreshed, and the result is true
    	// whether or not any item matched.
    	for(MxMenuItem item : mMenuItems) 
    	{ 
    		if(item.getGroupId() == groupId)
    			item.setVisible(visible); 
    	} 
    	return true; 
    }
    
    public class MenuAdapter extends ArrayAdapter<MxMenuItem>
    {
        public MenuAdapter()
        {
            // Resource id 0 is never inflated, because getView is overridden to delegate to
            // getItemView.
            super(mContext,0);
            
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent)
        {            
            return getItemView(position);
        }
    }
    
    public abstract View getItemView(int position);
    
    public abstract MxMenuItem createMenuItemImpl();
    
    public abstract void initlize(); 
}
