/*
 * Clears the panel's drag state, windows and titles whenever its popup is dismissed.
 */
package com.mx.garralia.baseui;

import android.widget.PopupWindow;

final class MultiWindowDismissListener implements PopupWindow.OnDismissListener {
	final MultiWindowPanel panel;
	MultiWindowDismissListener(MultiWindowPanel panel){
		this.panel = panel;
	}
	public final void onDismiss() {
		panel.reset();
	}
}
