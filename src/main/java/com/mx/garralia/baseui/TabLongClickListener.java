/*
 * Long-pressing the selected tab asks the panel listener for a new tab and consumes the press, so
 * no click follows; any other tab, or a missing listener, returns false.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class TabLongClickListener implements View.OnLongClickListener {
    final TabPanel.TabWidget widget;

    TabLongClickListener(TabPanel.TabWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onLongClick(View v) {
        if (widget.panel.listener != null) {
            widget.getSelectedIndex();
            View ref = widget.panel.tabWidget.getSelectedView();
            // 只有长按当前选中的tab才响应
            if (ref != null && ref == v) {
                widget.panel.listener.newTab();
                return true;
            }
        }
        return false;
    }
};
