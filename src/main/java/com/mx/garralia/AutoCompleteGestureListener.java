/*
 * Gesture callbacks for the autocomplete editor that consume nothing. Every boolean callback
 * returns false and the two void callbacks do nothing, so each plain gesture passes through
 * unhandled; only the paired double-tap listener reacts to input.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AutoCompleteGestureListener implements GestureDetector.OnGestureListener {
    final AutoCompleteTextEditor editor;

    private AutoCompleteGestureListener(AutoCompleteTextEditor autoCompleteTextEditor) {
        editor = autoCompleteTextEditor;
    }

    AutoCompleteGestureListener(AutoCompleteTextEditor autoCompleteTextEditor, byte b) {
        this(autoCompleteTextEditor);
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // Because onDown returns false, this listener adds nothing to the handled result the
        // detector reports for a down event.
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
