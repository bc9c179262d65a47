/*
 * Base for popup menus shown in a PopupWindow. Subclasses supply item creation, item views and
 * populate(), and this class keeps the item list and shows or dismisses the window. The
 * constructor wraps a PopupContainer in a focusable PopupWindow of the given size. It also builds
 * a MenuAdapter whose getView calls back into createItemView. show populates on demand when the
 * adapter is empty, and opens the window only if the adapter then has entries and the window is
 * not already up. Items are looked up by command id through findItem.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractPopupMenu implements MenuPopup {
    /**
     * Shifted into the alpha byte of the colour PopupContainer draws over its children, so values
     * from 0 to 255 map onto that byte; with 0 the overlay is fully transparent.
     */
    static int backgroundAlpha = 0;

    public MenuAdapter adapter = null;

    private PopupWindow popupWindow;
    protected Context context;
    protected MenuItemClickListener callback;
    PopupContainer container;
    private ViewGroup parent;
    /**
     * Raw list of MenuItem; getItem and findItem cast on read.
     */
    public ArrayList items = new ArrayList();

    public abstract View createItemView(int position);
    public abstract void populate();
    public abstract MenuItem createItem();

    public AbstractPopupMenu(ViewGroup parent, MenuItemClickListener listener, int menu_width, int menu_height) {
        this.parent = parent;
        container = new PopupContainer(this, parent.getContext());
        // Passing true makes the window focusable, so key events go to the PopupContainer, which
        // handles back and menu.
        popupWindow = new PopupWindow(container, menu_width, menu_height, true);
        callback = listener;
        context = parent.getContext();

        adapter = new MenuAdapter(this);
    }

    public void show(int gravity, int x, int y) {
        // An empty adapter triggers populate, so subclasses fill it lazily on the first show; if
        // it is still empty afterwards nothing is shown.
        if (adapter.getCount() == 0) {
            populate();
        }

        if (adapter.getCount() > 0) {
            // A second show while the window is up does nothing, not even moving it.
            if (popupWindow.isShowing() == false) {
                adapter.notifyDataSetChanged();
                this.showAt(gravity, x, y);
            }
        }
    }

    public final void showAt(int gravity, int x, int y) {
    	String debugMsg="x: " + x + " y: " + y + " gravity: " + gravity;
    	popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public final void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public final void setCallback(MenuItemClickListener listener) {
        callback = listener;
    }

    public final void setContentView(View view) {
        container.removeAllViews();
        container.addView(view);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The group id becomes the command id, and the item gets no icon.
     */
    public final MenuItem addItemWithId(CharSequence title, int groupId) {
        return addItem(title, null, groupId);
    }

    public final MenuItem addItem(CharSequence title, Drawable icon, int groupId) {
        MenuItem item = createItem();
        // reset runs before the fields are set; groupId is stored as the command id, which
        // findItem and removeItem search by.
        item.reset();

        item.setTitle(title);
        item.setIcon(icon);
        item.setCommandId(groupId);

        addMenuItem(item);

        return item;
    }

    public final void addMenuItem(MenuItem item) {
        // contains uses the item's equals; for MxMenuItemImpl that compares command ids, so a
        // second item with the same command id is dropped.
        if (!items.contains(item)) {
            items.add(item);
        } 
    }

    /**
     * Removes only the first item whose command id matches; an unknown id changes nothing.
     */
    public final void removeItem(int id) {
        MenuItem item = findItem(id);
        if (item != null) {
            items.remove(item);
        }
    }

    public final MenuItem getItem(int index) {
        return (MenuItem) items.get(index);
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    public final void updateItemTitle(int group, CharSequence title) {
        // Searches for the fixed command id 32795 rather than for group; group becomes the item's
        // icon id. Nothing changes if no such item exists.
        MenuItem item = findItem(32795);
        if (item != null) {
            item.setCommandId(32795);
            item.setIconId(group);
            item.setTitle(title);
        }
    }

    /**
     * Linear scan that returns the first item with the given command id, or null if none has it.
     */
    public MenuItem findItem(int id) {
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            MenuItem i = (MenuItem) (iter.next());
            if (i.getCommandId() == id) {
                return i;
            }
        }
        return null;
    }

    /**
     * The adapter and the item list are separate collections, so both have to be emptied.
     */
    public final void clearItems() {
        adapter.clear();
        items.clear();
    }
}
