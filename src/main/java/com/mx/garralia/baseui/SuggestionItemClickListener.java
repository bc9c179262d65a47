/*
 * Handles taps in the address suggestion list, reading the tapped SuggestionItem from the editor's
 * adapter. An item with a URL is opened: suggestions are hidden, the host gets onStateChanged with
 * the URL and false, and the keyboard is closed. An item with only a title is put into the editor
 * with the cursor at its end.
 */
package com.mx.garralia.baseui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SuggestionItem;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    final AddressPanel panel;
    final AutoCompleteTextEditor editor;

    SuggestionItemClickListener(AddressPanel panel, AutoCompleteTextEditor editor) {
        this.panel = panel;
        this.editor = editor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        SuggestionItem si = (SuggestionItem) editor.getAdapter().getItem(position);
        AddressPanelHost callback = panel.getCallback();
        if (!TextUtils.isEmpty(si.url)) {
            // With no host set, a tap on a URL item does nothing and the suggestions stay open.
            if (callback != null) {
                AddressPanel.setSuggestionsVisible(panel, false);
                callback.onStateChanged(si.url, false);
                panel.hideKeyboard();
            }
        } else if (!TextUtils.isEmpty(si.title)) {
            // An item with neither a URL nor a title falls through both branches and is ignored.
            editor.setText(si.title);
            editor.setSelection(si.title.length());
        }
    }
};
