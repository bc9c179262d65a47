/*
 * Handler for UserGuideManager's delayed messages: one shows the Toast carried in the message
 * again, and the other clears the manager's toastShowing flag so a new tip may appear.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class GuideHandler extends Handler {
    final UserGuideManager manager;
    
    GuideHandler(UserGuideManager userGuideManager) {
        manager = userGuideManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The message codes are static fields on UserGuideManager, so both classes must agree on
        // their values.
        if (msg.what == UserGuideManager.MSG_SHOW_TOAST) {
            ((Toast)msg.obj).show();
        } else if (msg.what == UserGuideManager.MSG_RESET_SHOWN) {
            manager.toastShowing = false;
        }
    }
}
