/*
 * Content frame of each AbstractPopupMenu window. It closes the popup on back, on menu-key release
 * and on touches outside its bounds, and tints itself with the shared popup alpha.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class PopupContainer extends FrameLayout {

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        // Back is consumed after dismissing. The menu key dismisses on release but returns false,
        // so the event is not marked handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            popup.dismiss();
            ret = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            popup.dismiss();
            ret = false;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // backgroundAlpha shifted into the top byte gives black at that alpha, drawn over the
        // children; 0 leaves them unchanged.
        canvas.drawColor(AbstractPopupMenu.backgroundAlpha << 24);
    }

    public final boolean onTouchEvent(MotionEvent event) {
        int x;
        boolean isOutOfBounds;
        boolean ret = false;
        x = (int) event.getX();
        int y = (int) event.getY();
        // A point is outside when x or y is negative or at or beyond the width or height; a point
        // on the last pixel row or column, such as width minus one, is still inside.
        isOutOfBounds = x < 0 || x >= getWidth() || y < 0 || y >= getHeight();

        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds) {
            popup.dismiss();
            ret = true;
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.dismiss();
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    public PopupContainer(AbstractPopupMenu popupmenu, Context context) {
        super(context);
        popup = popupmenu;
    }

    final AbstractPopupMenu popup;
}
