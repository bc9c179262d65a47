/*
 * Adapts the main menu's items to its grid. rebuildItems refills the panel's shared items list
 * with the primary items followed by the secondary ones. getView returns the stored item object
 * itself as the cell and ignores convertView, so each position always shows the same view.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.braretro.MenuItem;
import com.mx.braretro.MxMenuItemImpl;

/**
 * Menu适配器
 */
final class MenuAdapter extends BaseAdapter {
    final MainMenuPanel panel;

    MenuAdapter(MainMenuPanel panel) {
        this.panel = panel;
    }

    @Override
    public int getCount() {
        return panel.items.size();
    }

    @Override
    public Object getItem(int position) {
        return panel.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are only stable until the list is rebuilt.
        return position;
    }

    public void rebuildItems() {
        panel.items.clear();

        for (Object o : panel.menuItems) {
            MenuItem item = (MenuItem) o;
            //把相同类型的移入List
            MxMenuItemImpl firstItemImpl = (MxMenuItemImpl) item;
            panel.items.add(firstItemImpl);
        }

        for (Object o : panel.secondaryItems) {
            MenuItem item = (MenuItem) o;
            //把相同类型的移入List
            MxMenuItemImpl secondItemImpl = (MxMenuItemImpl) item;
            panel.items.add(secondItemImpl);
        }


        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MxMenuItemImpl box = (MxMenuItemImpl) panel.items.get(position);
        return box;
    }
}
