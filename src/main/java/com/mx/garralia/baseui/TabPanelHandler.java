/*
 * Message handler for the tab panel: a message whose what is 256 selects the tab at index arg1
 * through selectTab2, and any other message is ignored.
 */
package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;

final class TabPanelHandler extends Handler {
    final TabPanel panel;

    TabPanelHandler(TabPanel panel) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 256:
                panel.tabWidget.selectTab2(msg.arg1);
                break;
            default:
                break;
        }
    }
};
