/*
 * Leaves select-text mode when the watched view loses focus; gaining focus, or losing it while not
 * in that mode, does nothing.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

final class SelectTextFocusListener implements View.OnFocusChangeListener {
    final MxWebClientView view;
    
    SelectTextFocusListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == false && view.isSelectTextMode()) {
            view.cancelSelectTextMode();
        }
    }
}
