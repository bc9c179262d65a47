/*
 * Menu item that is itself a LinearLayout, inflated from a given layout, with its title and icon
 * shown in child views whose ids are passed in. It keeps command, group, icon and title ids next
 * to those views and serves as both MenuItem and MxMenuItem. update registers the item for the
 * skin broadcast, and onReceiveAction then reloads the icon and title colour from SkinManager. Two
 * items are equal when their command ids match, which AbstractPopupMenu's duplicate check relies
 * on.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class MxMenuItemImpl extends LinearLayout implements MenuItem, MxMenuItem, ActionReceiver {
    private int commandId;
    /**
     * -1 means no icon resource is known, and onReceiveAction then skips the icon reload.
     */
    private int iconId = -1;
    /**
     * Stays -1 until update or setItem stores a string resource id.
     */
    private int titleId = -1;
    private int group;
    private boolean visible = true;
    /**
     * Ids of the title and icon child views; each title or icon access looks them up with
     * findViewById.
     */
    private int titleViewId = -1;
    private int iconViewId = -1;

    public MxMenuItemImpl(Context context, int layoutId, int titleViewId, int iconViewId) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view attaches the layout as a child, so findViewById can reach the
        // title and icon views.
        inflater.inflate(layoutId, this);

        this.titleViewId = titleViewId;
        this.iconViewId = iconViewId;
    }

    public final MxMenuItemImpl update(int title_id, int icon_id, int command_id) {
        // Each call registers again; whether a repeat adds a second entry depends on ListenerEntry
        // equality in BroadcastManager's duplicate check.
        BroadcastManager.getInstance().register("skin_broadcast", this);

        ((TextView) this.findViewById(titleViewId)).setText(title_id);
        ((ImageView) this.findViewById(iconViewId)).setImageDrawable(SkinManager.getInstance().getDrawable(icon_id));
        ((TextView) this.findViewById(titleViewId)).setTextColor(SkinManager.getInstance().getColor(R.color.m_menu_text));

        // The ids are kept so a skin change can reload the icon and getTitleId can report the
        // title.
        this.titleId = title_id;
        iconId = icon_id;
        commandId = command_id;
        
        return this;
    }

    public final MxMenuItemImpl updateViews(CharSequence title, Drawable icon) {
        ((TextView) this.findViewById(titleViewId)).setText(title);

        if (icon != null) {
            ((ImageView) this.findViewById(iconViewId)).setImageDrawable(icon);
        }
        // The command id is set to this fixed value whatever it was before.
        commandId = 0x8037;
        
        return this;
    }
    
    public final int getCommandId() {
        return commandId;
    }

    public final void setCommandId(int id) {
        commandId = id;
    }

    public final void setIcon(Drawable icon) {
        ((ImageView) this.findViewById(iconViewId)).setImageDrawable(icon);
    }

    /**
     * Stores the id as well, so later skin broadcasts redraw this icon.
     */
    public final void setIconId(int id) {
        iconId = id;
        this.setIcon(SkinManager.getInstance().getDrawable(id));
    }

    /**
     * Every title change also reapplies the skin's text colour.
     */
    public final void setTitle(CharSequence title) {
        ((TextView) this.findViewById(titleViewId)).setText(title);
        ((TextView) this.findViewById(titleViewId)).setTextColor(SkinManager.getInstance().getColor(R.color.m_menu_text));
    }

    /**
     * Plain white replaces the skin colour until the next setTitle or skin broadcast.
     */
    public final void resetTitleColor() {
        ((TextView) this.findViewById(titleViewId)).setTextColor(Color.WHITE);
    }

    /**
     * Clears only the group; title, icon, command id and visibility keep their values.
     */
    public final void reset() {
        group = 0;
    }

    public final boolean isVisible() {
        return visible;
    }

    /* MxMenuItem, the form MxMenuBase's menus use */
    public final Drawable getIcon() {
        return ((ImageView) this.findViewById(iconViewId)).getDrawable();
    }

    public final void setIcon(int id) {
        setIconId(id);
    }

    public final int getIconId() {
        return iconId;
    }

    public final int getGroupId() {
        return group;
    }

    public final void setGroupId(int groupId) {
        group = groupId;
    }

    public final CharSequence getTitle() {
        return ((TextView) this.findViewById(titleViewId)).getText();
    }

    public final int getTitleId() {
        return titleId;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Copies every field from another item; setTitle also reapplies the skin text colour, and the
     * icon id is copied after the icon drawable.
     */
    public final void setItem(MxMenuItem item) {
        setTitle(item.getTitle());
        setIcon(item.getIcon());
        iconId = item.getIconId();
        titleId = item.getTitleId();
        commandId = item.getCommandId();
        group = item.getGroupId();
        visible = item.isVisible();
    }

    @Override
    public boolean equals(Object o) {
        // Any MenuItem with the same command id counts as equal, even one of another class.
        if (o instanceof MenuItem) {
            MenuItem item = (MenuItem) o;
            if (commandId == item.getCommandId()) {
                return true;
            }
        }
        return false;
    }

    public void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored.
        if (action.equals("skin_broadcast")) {
            // The icon is reloaded only when both a resource id and an icon view id are known; the
            // title colour is refreshed either way.
            if (iconId != -1 && iconViewId != -1) {
                ((ImageView) this.findViewById(iconViewId)).setImageDrawable(SkinManager.getInstance().getDrawable(iconId));
            }

            ((TextView) this.findViewById(titleViewId)).setTextColor(SkinManager.getInstance().getColor(R.color.m_menu_text));
        }
    }

    @Override
    public String toString() {
        return "MxMenuItemImpl [mCommandId=" + commandId + ", mIconId=" + iconId + ", mTitleId=" + titleId + ", mGroup=" + group + ", mVisible=" + visible + ", mTitleViewId="
                + titleViewId + ", mIconViewId=" + iconViewId + "]";
    }


}
