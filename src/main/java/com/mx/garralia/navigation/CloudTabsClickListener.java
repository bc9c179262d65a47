/*
 * Click handler for the cloud tabs entry: it clears the boolean preference
 * quick_dial_cloud_tabs_show_new, then sends command 32863 with a null argument to the home view's
 * activity.
 */
package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.preferences.BrowserPreferences;

final class CloudTabsClickListener implements View.OnClickListener {

    final MxHomeView homeView;

    CloudTabsClickListener(MxHomeView _homeView) {
        homeView = _homeView;
    }

    @Override
    public void onClick(View v) {
        BrowserPreferences pref = BrowserPreferences.getInstance();
        pref.setBoolean("quick_dial_cloud_tabs_show_new", false);
        homeView.getActivity().handleDefaultCommand(32863, null);
    }
}
