/*
 * Defines the contract for a popup menu: items are added with a title, an optional icon and a
 * group, found or replaced by command id, shown and hidden, and made visible or hidden a whole
 * group at a time.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;

public interface MxMenu 
{ 
    public MxMenuItem add(CharSequence title, int commandId); 
    public MxMenuItem add(CharSequence title, Drawable icon, int commandId); 
    public MxMenuItem add(int groupId, CharSequence title, int commandId); 
    public MxMenuItem add(int groupId, CharSequence title, Drawable icon, int commandId); 
    public void add(MxMenuItem item);
    public int getItemCount(); 
    public MxMenuItem getItemById(int id); 
    public void changeItemById(int id,MxMenuItem item); 
    public void clear(); 
    public boolean isShowing(); 
    public void show(); 
    public void hide();   
    public boolean setGroupVisible(int groupId, boolean visible);
}
