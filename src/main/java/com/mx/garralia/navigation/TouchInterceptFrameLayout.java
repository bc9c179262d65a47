/*
 * Frame layout that sends every touch event straight to a wrapped view instead of its own
 * children, and returns that view's result.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class TouchInterceptFrameLayout extends FrameLayout {

    final View                           wrappedView;
    final MxFullscreenWebView4AppCenter activity;

    TouchInterceptFrameLayout(MxFullscreenWebView4AppCenter _activity,
            Context ctx, View view) {
        super(ctx);
        activity = _activity;
        wrappedView = view;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent is not called, so this layout's onInterceptTouchEvent and its
        // children get no touch events.
        return wrappedView.dispatchTouchEvent(ev);
    }
}
