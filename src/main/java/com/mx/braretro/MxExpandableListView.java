/*
 * An expandable list that hands its custom context-menu callbacks to an optional listener and
 * paints a repeating tile from the current skin as its background. Every constructor runs init,
 * which turns on long-click handling, draws the background once and registers for the skin-changed
 * broadcast. When that broadcast arrives, the background is rebuilt for the night-mode setting in
 * force at that moment, and a BaseAdapter, if one is set, is told to rebind its rows.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;

import com.mx.garralia.preferences.BrowserPreferences;

/**
 * 具有自定义context menu及viewgroup的列表
 * @see com.mx.braretro.MxContextMenu
 * @see android.widget.ExpandableListView
 */
public class MxExpandableListView extends ExpandableListView implements MxContextMenu.MxContextMenuListener, ActionReceiver {

    public MxExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MxExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // 设置ContextMenu
    }

    public MxExpandableListView(Context context) {
        super(context);
        init();
        // 设置ContextMenu
    }

    private void init() {
        setLongClickable(true);
        this.setOnLongClickListener(new ListLongClickListener(this));
        refreshBackground();
        // The action string must match the one checked in onReceiveAction, or skin changes never
        // reach refreshBackground.
        BroadcastManager.getInstance().register("com.mx.action.skin.changed", this);
    }

    private MxContextMenu.MxContextMenuListener menuListener;

    /**
     * With no listener, or after passing null, no menu is created (onCreateMxContextMenu returns
     * false) and item clicks are dropped.
     */
    public final void setMenuListener(MxContextMenu.MxContextMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View target, ContextMenu.ContextMenuInfo menuInfo) {
        if (menuListener != null) {
            return menuListener.onCreateMxContextMenu(menu, target, menuInfo);
        }
        return false;
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        if (menuListener != null) {
            menuListener.onMxMenuItemClick(item, menuInfo);
        }
    }

    private void refreshBackground() {
        // night or day tile background
        int background = BrowserPreferences.getInstance().nightMode ? 2130837812 : 2130837811;
        Resources r = SkinManager.getInstance().getResources();
        int bitmapId = SkinManager.getInstance().getResourceId(background);
        // A zero id means the skin has no matching resource, so the old background stays in place.
        if (bitmapId != 0) {
            Bitmap tileBitmap = BitmapFactory.decodeResource(r, bitmapId);
            BitmapDrawable bg = new BitmapDrawable(tileBitmap);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bg.setDither(true);
            setBackgroundDrawable(bg);
        }
        // Notifying the adapter rebuilds the rows, so row views can pick up the new skin too.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("com.mx.action.skin.changed")) {
            refreshBackground();
        }
    }

}
