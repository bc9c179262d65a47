/*
 * Click handler that closes its MessageBar without the hide call that the action listener makes
 * first.
 */
package com.mx.garralia.widget;

import android.view.View;

final class MessageBarCloseListener implements View.OnClickListener {
    final MessageBar bar;

    MessageBarCloseListener(MessageBar messageBar) {
        bar = messageBar;
    }

    @Override
    public final void onClick(View view) {
        bar.close();
    }
}
