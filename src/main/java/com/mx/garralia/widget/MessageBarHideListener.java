/*
 * Click handler that passes its MessageBar to the static MessageBar.hide and does not close it.
 */
package com.mx.garralia.widget;

import android.view.View;

final class MessageBarHideListener implements View.OnClickListener {
    final MessageBar bar;

    MessageBarHideListener(MessageBar messageBar) {
        bar = messageBar;
    }

    @Override
    public final void onClick(View view) {
        MessageBar.hide(bar);
    }
}
