/*
 * Handles clicks on the main menu's toolbar buttons and its account bar. The panel is dismissed
 * first, which also triggers the listener's onRefresh. Then, if a listener is set, the clicked
 * view's id is mapped to a fixed command id and passed to onIndexChanged.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.tablet.R;

final class MenuButtonClickListener implements View.OnClickListener {
    final MainMenuPanel panel;

    MenuButtonClickListener(MainMenuPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View paramView) {
        panel.dismiss();
        if (panel.listener != null) {
            int itemId = paramView.getId();
            switch (itemId) {
                // Id 0 is the account bar, which MainMenuPanel assigns; ids not listed here only
                // dismiss the menu.
                case 0:
                    //点击帐号
                    panel.listener.onIndexChanged(32812);
                    break;
                case R.id.main_menu_fav:
                    panel.listener.onIndexChanged(32772);
                    break;
                case R.id.main_menu_history:
                    panel.listener.onIndexChanged(32774);
                    break;
                case R.id.main_menu_cloud:
                    panel.listener.onIndexChanged(32863);
                    break;
                case R.id.main_menu_download:
                    panel.listener.onIndexChanged(32810);
                    break;
                case R.id.main_menu_options:
                    panel.listener.onIndexChanged(32777);
                    break;
                default:
                    break;
            }
        }
    }
};
