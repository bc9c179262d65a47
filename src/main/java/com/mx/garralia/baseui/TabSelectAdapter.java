/*
 * Bridges TabSelectListener to the tab widget: each selected index goes straight to selectTab2.
 */
package com.mx.garralia.baseui;

final class TabSelectAdapter implements TabSelectListener {
    final TabPanel panel;

    TabSelectAdapter(TabPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onTabSelected(int index) {
        panel.tabWidget.selectTab2(index);
    }
};
