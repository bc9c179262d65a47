/*
 * Handles a tap on a tab, finding the view's index in the widget. Tapping the tab that is already
 * selected calls the panel listener's selectTab and logs recordButtonTap(1, 1); tapping another
 * tab goes to the widget's selection listener, if one is set.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class TabClickListener implements View.OnClickListener {
    final TabPanel.TabWidget widget;

    TabClickListener(TabPanel.TabWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        int idx = TabPanel.TabWidget.indexOfTab(widget, v);
        if (widget.selectedIndex == idx) {
            widget.panel.listener.selectTab(idx);
            // 按钮点击统计
            StatisticsManager.getInstance().recordButtonTap(1, 1);

        } else if (widget.selectionListener != null) {
            // With no selection listener, a tap on an unselected tab does nothing.
            widget.selectionListener.onTabSelected(idx);
        }
    }
};
