/*
 * Wraps an optional touch listener for a ProgressTextView and returns its result, or false when
 * there is none. Presses are then mirrored on the background: ACTION_DOWN sets the pressed,
 * focused and selected state, and ACTION_UP sets it back to focused.
 */
package com.mx.garralia.baseui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class ProgressTouchListener implements View.OnTouchListener {
    final ProgressTextView view;
    final View.OnTouchListener listener;

    ProgressTouchListener(ProgressTextView view, View.OnTouchListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The background update runs even when the wrapped listener consumes the event.
        boolean ret = false;
        if (listener != null) {
            ret = listener.onTouch(view, event);
        }
        Drawable background = this.view.getBackground();
        if (background != null) {
            // Other actions, including ACTION_MOVE and ACTION_CANCEL, leave the background state
            // unchanged.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                background.setState(ProgressTextView.PRESSED_FOCUSED_SELECTED_STATE_SET);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                background.setState(ProgressTextView.FOCUSED_STATE_SET);
            }
        }
        return ret;
    }
};
