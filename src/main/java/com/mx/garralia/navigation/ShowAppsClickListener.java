/*
 * On click, opens the cloud help URL from AppConfig in the home view's activity through
 * BrowserUtils.openUrl, whichever view was clicked.
 */
package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.net.BrowserUtils;

final class ShowAppsClickListener implements View.OnClickListener {
    final MxHomeView homeView;
    
    ShowAppsClickListener(MxHomeView _homeView) {
        homeView = _homeView;
    }

    @Override
    public final void onClick(View v) {
        String url = AppConfig.getInstance().getCloudHelpUrl();
        BrowserUtils.openUrl(homeView.getActivity(), url);
    }
}
