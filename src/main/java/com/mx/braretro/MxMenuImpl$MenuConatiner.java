package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.calnovan.Logger;
import com.mx.garralia.util.UrlOpener;

/**
 * Draw background after children, for darker background
 */
class MenuConatiner extends FrameLayout {

    public MenuConatiner(Context context) {
        super(context);
        UrlOpener.attach(this);
    }

    private int offsetX;
    private int offsetY;

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String message = "ev=" + event;
        Logger.isDebugEnabled();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawColor(MxMenuImpl.backgroundAlpha << 24);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && getChildCount() > 0) {
            View child = getChildAt(0);
            int width = child.getWidth();
            int height = child.getHeight();
            child.layout(offsetX, offsetY, offsetX + width, offsetY + height);
            laidOut = false;
        }
    }

    private boolean laidOut;
}
