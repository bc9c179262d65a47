/*
 * Intercepts touches on the browser activity before child views see them. While the current view
 * is in text-selection mode or the activity's preReadFlag is set, each event is forwarded to the
 * browser view manager and consumed. Otherwise it records where a gesture started and hides the
 * toolbars on a full-screen touch-down outside both toolbars. It also marks the gesture as
 * scrolled once it moves more than 20 pixels on either axis. lastX, lastY and scrolled carry state
 * from ACTION_DOWN to the later events of the same gesture.
 */
package com.mx.garralia;

import android.view.MotionEvent;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.TouchInterceptor;

final class ActivityTouchListener extends TouchInterceptor {

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionevent) {

        // The cast assumes the view manager's current view is a BrowserView; any other view type
        // throws ClassCastException.
        if (((BrowserView) activity.getViewManager().getCurrentView()).isSelectTextMode()) {
            activity.browserViewManager.forwardTouchEvent(motionevent);
            return true;
        }

        if (activity.preReadFlag) {
            activity.browserViewManager.forwardTouchEvent(motionevent);
            return true;
        }

        int i = (int) motionevent.getX();
        int j = (int) motionevent.getY();

        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (activity.mFullScreenMode) {
                    boolean visible = false;

                    // visibleRect is one scratch rect on the activity reused for both toolbars, so
                    // each contains test has to run right after its own getGlobalVisibleRect call.
                    activity.topToolbar.getGlobalVisibleRect(activity.visibleRect);
                    visible = activity.visibleRect.contains(i, j);

                    activity.bottomToolbar.getGlobalVisibleRect(activity.visibleRect);
                    visible = visible || activity.visibleRect.contains(i, j);

                    // touch outside both toolbars while in full screen
                    if (!visible) {
                        activity.hideToolbars();
                    }
                }
                // Reset on every ACTION_DOWN so that the move threshold below is measured from
                // where this gesture began.
                lastX = i;
                lastY = j;
                scrolled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100,100), then a move to (115,125) gives dy 25 > 20, so
                // scrolled becomes true and stays true until the next ACTION_DOWN; the test
                // therefore fires at most once per gesture.
                if ((!scrolled) && ((Math.abs(lastX - i) > 20) || (Math.abs(lastY - j) > 20))) {
                    scrolled = true;
                    if (!activity.isFullScreenMode() && BrowserPreferences.getInstance().showFullScreenTip) {
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (activity.isFullScreenMode()) {
                }
                break;
            default:
                break;
        }

        // Returning false lets the event continue to the child views; only the two forwarding
        // branches above consume it.
        return false;
    }

    private ActivityTouchListener(MxBrowserActivity mxbrowseractivity) {
        activity = mxbrowseractivity;
    }

    ActivityTouchListener(MxBrowserActivity mxbrowseractivity, byte b) {
        this(mxbrowseractivity);
    }

    private int lastY;
    private int lastX;
    private boolean scrolled;
    final MxBrowserActivity activity;
}
