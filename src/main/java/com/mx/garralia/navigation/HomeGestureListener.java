/*
 * Drag lifecycle hooks for the quick dial grid. When a drag begins, they mark the browser activity
 * as dragging, turn off home view gestures and record a tap. When it ends, they reload the quick
 * dial data through the adapter and clear the dragging flag.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;

final class HomeGestureListener implements DragLifecycleListener {

    final MxHomeView    homeView;
    
    HomeGestureListener(MxHomeView _homeView) {
        super();
        homeView = _homeView;
    }

    @Override
    public final void onBegin() {
        MxBrowserActivity activity = (MxBrowserActivity) homeView
                .getActivity();
        activity.setQuickDialDragging(true);
        // Gestures are turned off here; onEnd does not change this setting.
        homeView.setCanPerformGesture(false);
        // userdata
        StatisticsManager.getInstance().recordButtonTap(14, 2);
    }

    @Override
    public final void onEnd() {
        QuickDialAdapter adapter = homeView.adapter;
        // refresh calls homeView.reloadCursor, so the grid is rebuilt from stored data after the
        // drag.
        adapter.refresh();
        MxBrowserActivity activity = (MxBrowserActivity) homeView
                .getActivity();
        activity.setQuickDialDragging(false);
    }

}
