/*
 * Click handler that disables the clicked view so further taps do nothing, then hides its
 * MessageBar and closes it, in that order.
 */
package com.mx.garralia.widget;

import android.view.View;

final class MessageBarActionListener implements View.OnClickListener {
    final MessageBar bar;

    MessageBarActionListener(MessageBar messageBar) {
        bar = messageBar;
    }

    @Override
    public final void onClick(View view) {
        view.setEnabled(false);
        MessageBar.hide(bar);
        bar.close();
    }
}
