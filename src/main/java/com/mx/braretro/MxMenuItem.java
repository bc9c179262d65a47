/*
 * Describes one menu entry: command id, group id, title, an icon given as a drawable or a resource
 * id, visibility, and setItem to take over another item's values. The nested listener receives the
 * tapped item and optional context menu info.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.ContextMenu;

abstract public interface MxMenuItem 
{ 
	public int getCommandId(); 
	public void setCommandId(int commandId); 
	public Drawable getIcon(); 
	
	public void setIcon(Drawable icon); 
	public void setIcon(int iconId);

	public int getIconId();
	public int getGroupId();
	
	public void setGroupId(int groupId);	
	public CharSequence getTitle(); 
	public int getTitleId(); 
	public void setTitle(CharSequence title); 
	
	public boolean isVisible(); 
	public void setVisible(boolean visible); 
	
	public void setItem(MxMenuItem item);
	
	public interface MxMenuItemClickListener
	{
		/**
		 * MxMainMenu calls this with a null menuInfo.
		 */
		public void onMxMenuItemClick(MxMenuItem item,ContextMenu.ContextMenuInfo menuInfo);
	}

}
