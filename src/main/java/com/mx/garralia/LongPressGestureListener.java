/*
 * Gesture listener that, on a long press, opens the context menu of the View underlying the
 * activity's current browser view.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
	public final void onLongPress(MotionEvent motionevent) {
		// The cast assumes the current view is a BrowserView.
		View view = ((BrowserView) activity.getViewManager().getCurrentView()).getView();
        // The context menu is shown only for a view that exists and is attached under a parent;
        // otherwise the long press is ignored.
        if (view != null && view.getParent() != null) {
            view.showContextMenu();
        }
	}

    private LongPressGestureListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

    LongPressGestureListener(MxBrowserActivity mxbrowseractivity, byte b) {
		this(mxbrowseractivity);
	}

	final MxBrowserActivity activity;
}
