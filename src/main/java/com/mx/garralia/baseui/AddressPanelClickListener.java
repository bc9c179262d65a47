/*
 * Handles clicks on the address panel: it always closes the editor's autocomplete drop-down, then
 * acts on the panel's mode through its host.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.AutoCompleteTextEditor;

final class AddressPanelClickListener implements View.OnClickListener{

	final AddressPanel panel;
	AddressPanelClickListener(AddressPanel addressPanel){
		this.panel = addressPanel;
	}
	
   public final void onClick(View v) {
       ((AutoCompleteTextEditor)panel.addressEditor.getEditor()).dismissDropDown();
       AddressPanelHost callback = panel.getCallback();
       // Without a host nothing else happens, not even clearing input in mode 0; any mode other
       // than 0, 1 or 2 is ignored.
       if (callback != null) {
           switch (panel.mode) {
           case 0:
               AddressPanel.clearInput(panel);
               break;
           case 1:
               callback.hideSuggestions();
               break;
           case 2:
               callback.showSuggestions();
               break;
           default:
               break;
           }
       }
   }
}
