/*
 * Window-level overlay that shows a dragged item: its WindowManager parameters are set once, and
 * setPosition only changes the stored x and y, so the owner must call updateViewLayout before the
 * move shows.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DragView extends FrameLayout {

    public DragView(Context context) {
        super(context);
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Neither focusable nor touchable, so touches keep reaching the gallery underneath while
        // the overlay follows the finger.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        windowParams.alpha = 1.0f;
        setLayoutParams(windowParams);
    }

    /**
     * Initialised before the constructor body runs, even though it is declared below it.
     */
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();


    public final void setPosition(int x, int y) {
        windowParams.x = x;
        windowParams.y = y;
    }
}
