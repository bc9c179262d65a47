/*
 * Turns the Enter key into panel.onEnterPressed and consumes it; other keys return false and keep
 * their default handling. The event action isn't checked, so key-down and key-up both trigger it.
 */
package com.mx.garralia.baseui;

import android.view.KeyEvent;
import android.view.View;

final class AddressKeyListener implements View.OnKeyListener {
    final AddressPanel panel;

    AddressKeyListener(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onKey(View view, int key, KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_ENTER:
                panel.onEnterPressed();
                return true;
            default:
                return false;
        }
    }
};
