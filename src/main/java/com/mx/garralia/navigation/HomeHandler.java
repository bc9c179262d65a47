/*
 * Handler that runs home view updates chosen by message code. Depending on the code, it reloads
 * the home view's cursor, registers the home view as a QuickDialManager listener, or loads data
 * and builds the quick dial view. Codes other than those listed are ignored.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

final class HomeHandler extends Handler {
    final MxHomeView homeView;

    HomeHandler(MxHomeView homeview) {
        super();
        homeView = homeview;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8388626:
                // Reloads only when arg1 is 1; 0 and any other value do nothing.
                if (msg.arg1 != 0) {
                    if (msg.arg1 == 1) {
                        homeView.reloadCursor();
                    }
                }
                break;
            case 101:
                // Dropping queued copies of the same code means a burst of 101 posts leads to one
                // reload, not one per post.
                removeMessages(101);
                homeView.reloadCursor();
                break;
            case 102:
                removeMessages(102);
                // Code 102 registers with the view's context, while code 103 below uses the
                // activity.
                QuickDialManager.getInstance().addListener(homeView.getContext(), 
                        homeView.getClass().getName(), homeView);
                homeView.reloadCursor();
                break;
            case 103:
                removeMessages(103);
                // Data is loaded first, then the view is built from it, and only then is the home
                // view registered as a listener.
                homeView.loadQuickDialData();
                homeView.buildQuickDialView();
                QuickDialManager.getInstance().addListener(
                        homeView.getActivity(), homeView.getClass().getName(),
                        homeView);
                break;
            case 1:
                // Code 1 is skipped while the home view is inactive; otherwise arg1 is passed on
                // as the progress value.
                if (homeView.isActive()) {
                    homeView.reloadCursor();
                    homeView.notifyUpdateProgress(msg.arg1);
                }
                break;
        }
    }
}
