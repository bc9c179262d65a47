/*
 * Handles double taps for the autocomplete editor. A double tap selects all of the editor's text
 * and is consumed, while the other double-tap callbacks report their events as not handled.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AutoCompleteDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    final AutoCompleteTextEditor editor;

    private AutoCompleteDoubleTapListener(AutoCompleteTextEditor autoCompleteTextEditor) {
        editor = autoCompleteTextEditor;
    }

    AutoCompleteDoubleTapListener(AutoCompleteTextEditor autoCompleteTextEditor, byte b) {
        this(autoCompleteTextEditor);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        editor.selectAll();
        // Returning true tells the GestureDetector that the double tap was handled.
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }
}
