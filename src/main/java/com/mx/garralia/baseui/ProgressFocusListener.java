/*
 * Wraps an optional focus listener for a ProgressTextView: the wrapped listener is called first,
 * then the view's background gets the focused state when focus is gained, or the view's current
 * drawable state when it is lost.
 */
package com.mx.garralia.baseui;

import android.graphics.drawable.Drawable;
import android.view.View;

final class ProgressFocusListener implements View.OnFocusChangeListener {
    final ProgressTextView view;
    final View.OnFocusChangeListener listener;

    ProgressFocusListener(ProgressTextView view, View.OnFocusChangeListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // A null wrapped listener is allowed; then only the background update runs.
        if (listener != null) {
            listener.onFocusChange(view, focus);
        }
        Drawable background = this.view.getBackground();
        // A view with no background skips the state update.
        if (background != null) {
            if (focus) {
                background.setState(ProgressTextView.FOCUSED_STATE_SET);
            } else {
                background.setState(this.view.getDrawableState());
            }
        }
    }
};
