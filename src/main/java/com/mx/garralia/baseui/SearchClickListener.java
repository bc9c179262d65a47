/*
 * Opens the search menu under the address panel's search button. The context menu is cleared,
 * refilled by registerContextMenu and positioned from the button's window location; the tap is
 * then logged with recordButtonTap(2, 2).
 */
package com.mx.garralia.baseui;

import android.view.Gravity;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;

final class SearchClickListener implements View.OnClickListener {
    final AddressPanel panel;

    SearchClickListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.contextMenu.clearItems();
        // 搜索菜单
        panel.registerContextMenu();
        int[] coords = new int[2];
        panel.searchButton.getLocationInWindow(coords);
        int offset = (int) panel.getResources().getDimension(
                R.dimen.address_panel_search_hold_back);
        // The menu top sits the hold-back dimension above the button's bottom edge, so the menu
        // overlaps the button; a button at y 100 with height 48 and offset 8 gives 140.
        int y = coords[1] + panel.searchButton.getHeight() - offset;
        panel.contextMenu.show(Gravity.TOP | Gravity.LEFT, coords[0], y);
        // 按钮点击统计
        StatisticsManager.getInstance().recordButtonTap(2, 2);
    }
}
