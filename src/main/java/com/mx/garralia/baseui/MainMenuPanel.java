/*
 * Builds and shows the main popup menu: an account bar, a two-column grid of command items, a
 * divider and a toolbar of fixed shortcut buttons. Items are registered with addPrimaryItem and
 * addSecondaryItem, and findItem looks them up by command id. Each time the menu is shown with
 * items, populate rebuilds the layout, refreshes the download badge and has MenuAdapter copy both
 * lists into the items list backing the grid. Grid taps go through MenuItemClickListener, toolbar
 * and account bar taps through MenuButtonClickListener; both dismiss the panel and pass a command
 * id to the PanelListener.
 */
package com.mx.garralia.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.AbstractPopupMenu;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuItemImpl;

import java.util.ArrayList;

/**
 * [p] 实现默认主菜单 [/p]
 *
 */
public final class MainMenuPanel extends AbstractPopupMenu implements ActionReceiver {


    /**
     * 用于添加和管理Menuitem的容器
     * */
    ArrayList menuItems = new ArrayList<MenuItem>();

    /**
     * Items appended after menuItems when MenuAdapter rebuilds the grid list, so they take the
     * later grid positions.
     */
    ArrayList secondaryItems = new ArrayList<MenuItem>();
    MenuAdapter adapter2 = new MenuAdapter(this);

    /**
     * Receives the command ids of clicked items and buttons, and an onRefresh after each dismiss;
     * it may be null, and every use in these files checks it.
     */
    PanelListener listener;
    private View gridView;
    private View toolbar;
    private View dividerView;
    private TextView downloadCountView;
    private ViewGroup contentLayout;
    private View accountBar;
    private View topImageView;

    /**
     * One listener shared by the toolbar buttons and the account bar; it tells them apart by view
     * id.
     */
    private View.OnClickListener itemClickListener = new MenuButtonClickListener(this);

    /**
     * Builds all child views once but adds none of them to the container; populate attaches them,
     * in an order chosen by device type, each time the menu is shown.
     */
    public MainMenuPanel(ViewGroup parent, PanelListener listener, int menuResId) {
        super(parent, null, menuResId, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;

        // register broadcast
        BroadcastManager.getInstance().register("skin_broadcast", this);

        // 创建目录
        LinearLayout menuContainer = new LinearLayout(context);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuContainer.setLayoutParams(contentParams);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout = menuContainer;

        accountBar = View.inflate(context, R.layout.new_main_menu_account_bar, null);
        // Id 0 is how MenuButtonClickListener recognises the account bar among its clicks.
        accountBar.setId(0);
        // MenuGridView replaces the height spec it is measured with, so the grid grows to fit all
        // its rows.
        GridView gridView = new MenuGridView(this, context);
        int menuQuickSettingHeight = context.getResources().getDimensionPixelSize(R.dimen.m_menu_quick_setting_height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                menuQuickSettingHeight);
        gridView.setLayoutParams(params);

        gridView.setBackgroundResource(R.drawable.m_menu_mid_bg);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(false);

        // Two equal columns fill the width with no gaps; n items make (n + 1) / 2 rows, so 5 items
        // make 3 rows.
        gridView.setNumColumns(2);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        // This instance, bound to the grid below, is the one populate rebuilds and
        // MenuItemClickListener reads from.
        adapter2 = new MenuAdapter(this);
        gridView.setAdapter(adapter2);
        gridView.setOnItemClickListener(new MenuItemClickListener(this));

        this.gridView = gridView;
        toolbar = View.inflate(context, R.layout.new_main_menu_toolbar, null);
        // Badge on the download button, shown or hidden by populate.
        downloadCountView = ((TextView) toolbar.findViewById(R.id.main_menu_download_counts));
        dividerView = new View(context);
        dividerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, context.getResources().getDimensionPixelSize(R.dimen.m_menu_line_height)));
        dividerView.setBackgroundResource(R.drawable.m_menu_line);

        // 绑定按钮事件处理
        toolbar.findViewById(R.id.main_menu_fav).setOnClickListener(itemClickListener);
        toolbar.findViewById(R.id.main_menu_download).setOnClickListener(itemClickListener);
        toolbar.findViewById(R.id.main_menu_cloud).setOnClickListener(itemClickListener);
        toolbar.findViewById(R.id.main_menu_history).setOnClickListener(itemClickListener);
        toolbar.findViewById(R.id.main_menu_options).setOnClickListener(itemClickListener);

        accountBar.setOnClickListener(itemClickListener);

        this.setContentView(menuContainer);
    }

    /**
     * Called from show(int, int, int) before every display: sets the download badge, rebuilds the
     * container, then refreshes the grid items and their add-on icons.
     */
    @Override
    public void populate() {
        // Example: 2 new cloud files plus a stored 1 gives 3, so the badge shows; 0 plus 0 hides
        // it, and INVISIBLE keeps its space in the layout.
        int new_cloud_num = CloudTransferHelper.getNewCloudFileCount(context) + BrowserPreferences.getInstance().getInt("new_local_file_num", 0);
        if (new_cloud_num > 0) {
            downloadCountView.setVisibility(View.VISIBLE);
            downloadCountView.setText("");
        } else {
            downloadCountView.setText("");
            downloadCountView.setVisibility(View.INVISIBLE);
        }
        // The same child views are added again on every call, and Android throws when a view that
        // still has a parent is added, so the container is emptied first.
        contentLayout.removeAllViews();
        // On the tablet10 source type a new top image comes first and the toolbar sits above the
        // grid; elsewhere the grid sits above the toolbar, with the divider between them in both
        // layouts.
        if (AppConfig.sourceType.equals("tablet10")) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topImageView = new ImageView(this.context);
            topImageView.setLayoutParams(params);
            ((ImageView) topImageView).setBackgroundResource(R.drawable.m_menu_top);
            contentLayout.addView(topImageView);
            contentLayout.addView(accountBar);
            contentLayout.addView(toolbar);
            contentLayout.addView(dividerView);
            contentLayout.addView(gridView);
            contentLayout.setBackgroundResource(R.drawable.m_menu_shadow_bg);
        } else {
            contentLayout.addView(accountBar);
            contentLayout.addView(gridView);
            contentLayout.addView(dividerView);
            contentLayout.addView(toolbar);
        }
        // Copies menuItems and then secondaryItems into the grid list, applies add-on icons for
        // the "m_menu" key and redraws the grid.
        adapter2.rebuildItems();
        AddonHelper.populateIcons(this, "m_menu");
        adapter2.notifyDataSetChanged();
    }

    /**
     * Chooses where the menu is anchored and delegates to show(int, int, int); a call while it is
     * already showing does nothing.
     */
    @Override
    public void show() {
        if (isShowing())
            return;

        // On tablet10 the menu is anchored top right and pushed down to the top content view's y
        // position in the window plus the m_menu_offset_y dimension.
        if (AppConfig.sourceType.equals("tablet10")) {
            //在10寸做了特殊处理
            int[] Points = new int[2];
            ((MxActivity) context).getTopContentView().getLocationInWindow(Points);
            float offset = context.getResources().getDimension(R.dimen.m_menu_offset_y);
            show(Gravity.TOP | Gravity.RIGHT, 0, (int) (Points[1] + offset));
        } else {
            // 展示在bottom content container的上方
            int offset = ((Activity) context).findViewById(R.id.bottom_content).getHeight();
            // 如果bottom_content没有加载出，通过算法计算偏移量
            if (offset == 0) {
                // Fallback when bottom_content has not been laid out yet and reports height 0: the
                // address panel height minus BrowserUtils.getBottomOffset, e.g. 96 - 16 gives 80
                // pixels.
                offset = (int) ((int) context.getResources().getDimension(R.dimen.address_panel_height) - BrowserUtils.getBottomOffset(context) * 1.0f);
            }
            // Toolbar mode 1 or full-screen mode puts the menu flush with the bottom edge,
            // overriding any offset computed above.
            if (BrowserPreferences.getInstance().toolbarMode == 1 || ((MxActivity) context).isFullScreenMode()) {
                offset = 0;
            }
            show(Gravity.BOTTOM, 0, offset);
        }
    }

    /**
     * The listener's onRefresh runs after the popup has closed, on every dismiss, including those
     * made by the two click listeners.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Returns without showing when no item has been registered; otherwise rebuilds content, fills
     * the account bar for the current user and opens the popup at the given gravity and offset.
     */
    @Override
    public void show(int gravity, int x, int y) {
        if (menuItems.size() + secondaryItems.size() == 0) {
            return;
        }

        populate();

        ImageView accountAvatar = (ImageView) accountBar.findViewById(R.id.m_menu_account_avatar);
        TextView accountName = (TextView) accountBar.findViewById(R.id.m_menu_accountname);
        TextView accountState = (TextView) accountBar.findViewById(R.id.m_menu_account_state);
        // A signed-in user gets the avatar decoded from the stored path, the nickname and the
        // connected label; an anonymous user gets the default avatar and the login prompt, and the
        // state line is removed.
        if (!AccountManager.getInstance().isCurrentUserAnonymous()) {
            String headerIcon = AccountManager.getInstance().getCurrentUser().getAvatarPath();
            if (!TextUtils.isEmpty(headerIcon)) {
                Bitmap bitmapAvatar = BitmapFactory.decodeFile(headerIcon);
                // An empty path or a file that cannot be decoded leaves whatever image the avatar
                // view already shows.
                if (bitmapAvatar != null) {
                    accountAvatar.setImageBitmap(bitmapAvatar);
                }
            }
            accountName.setText(AccountManager.getInstance().getCurrentUser().nickname);
            accountState.setVisibility(View.VISIBLE);
            accountState.setText(context.getResources().getString(R.string.account_connected));
        } else {
            accountAvatar.setImageResource(R.drawable.account_default_avatar);
            accountName.setText(context.getResources().getString(R.string.m_menu_account_login_prompt));
            accountState.setVisibility(View.GONE);
        }

        // 展示此view
        showAt(gravity, x, y);
    }

    /**
     * Every item is built from the new_main_menu_item layout, with its text and icon views found
     * by the given ids.
     */
    @Override
    public MenuItem createItem() {
        return new MxMenuItemImpl(context,
                R.layout.new_main_menu_item, R.id.menu_main_view_item_text, R.id.menu_main_view_item_icon);
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("skin_broadcast")) {
            // 换肤广播暂不处理
        }
    }

    /**
     * The first argument goes to findItem, which matches it against command ids; if nothing
     * matches, nothing changes.
     */
    public void setItemIcon(int position, int iconId) {
        MxMenuItemImpl item = (MxMenuItemImpl) findItem(position);
        if (item != null) {
            item.setIconId(iconId);
        }
    }

    @Override
    public View createItemView(int commandId) {
        return null;
    }

    /**
     * Searches the primary list and then the secondary list, returning the first item with the
     * command id, or null; an id present in both lists resolves to the primary item.
     */
    @Override
    public MenuItem findItem(int commandId) {
        for (Object o : menuItems) {
            MenuItem item = (MenuItem) o;
            if (item.getCommandId() == commandId) {
                return item;
            }
        }

        for (Object o : secondaryItems) {
            MenuItem item = (MenuItem) o;
            if (item.getCommandId() == commandId) {
                return item;
            }
        }

        return null;
    }

    /**
     * An item already in the list, compared by equals, is not added again and keeps its first
     * position.
     */
    public void addPrimaryItem(MenuItem item) {
        if (!menuItems.contains(item)) {
            menuItems.add(item);
        }
    }

    /**
     * Same duplicate rule as addPrimaryItem, applied to the secondary list.
     */
    public void addSecondaryItem(MenuItem item) {
        if (!secondaryItems.contains(item)) {
            secondaryItems.add(item);
        }
    }
}
