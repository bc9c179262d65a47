/*
 * Draws the layer's skin bounds drawable over its content and feeds each touch to a horizontal
 * swipe detector when swipe gestures are on and the current view is a browser client view.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 边界检查与绘制
 */
//简单的绘制手势View
final class BoundsGestureView extends MxGestureView {
    final MainViewLayer layerOwner;
	private SwipeGestureDetector swipeDetector;

    BoundsGestureView(MainViewLayer layer, Context ctx) {
        super(ctx);
        this.layerOwner = layer;
        swipeDetector = new SwipeGestureDetector(this.layerOwner, this.layerOwner.activity);
        
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the bounds drawable sits over the children, stretched to the
        // current drawing rectangle; a null drawable draws nothing.
        if (this.layerOwner.boundsDrawable != null) {
            Rect rect = new Rect();
            this.getDrawingRect(rect);
            this.layerOwner.boundsDrawable.setBounds(rect);
            this.layerOwner.boundsDrawable.draw(canvas);
        }
    }

    /**
     * Ensure two fingers touch will not perform gesture.
     */
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event) {
    	// The copy is taken before normal dispatch so the swipe detector sees the event as it
    	// arrived; the detector never changes the returned result.
    	final MotionEvent cloneEvent = MotionEvent.obtain(event);
        boolean res = super.dispatchTouchEvent(event);
        // Note: only handle gesture on browser
        // with gesture support.
        BrowserView v = (BrowserView) this.layerOwner.activity.getViewManager().getCurrentView();
        if (this.layerOwner.gestureEnabled && v instanceof MxBrowserClientView) {
        	swipeDetector.handleTouch(cloneEvent, (MxBrowserClientView) v);
        }
        return res;
    }
}
