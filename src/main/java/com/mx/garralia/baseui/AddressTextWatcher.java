/*
 * Keeps the address panel in step with typed text: only afterTextChanged acts, handing the edited
 * text to AddressPanel.handleTextChange.
 */
package com.mx.garralia.baseui;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Internal text watcher
 *
 */
final class AddressTextWatcher implements TextWatcher {
    final AddressPanel panel;

    AddressTextWatcher(AddressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        AddressPanel.handleTextChange(panel, s);
        // Runs after the panel has handled the change; text that has become empty clears the panel
        // icon and brings the search button back into view.
        if (s.length() == 0) {
            panel.setIcon((Bitmap) null);
            panel.searchButton.setVisibility(View.VISIBLE);
        }
    }
};
