/*
 * Base frame for message boxes: dismiss() detaches the box from the parent frame kept in its view
 * tag, and clearCallback() drops the listener.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.widget.FrameLayout;

public class MessageBoxBase extends FrameLayout {
    protected MessageBoxListener callback;

    public MessageBoxBase(Context context) {
        super(context);
    }

    public final void dismiss() {
        FrameLayout p = (FrameLayout) getTag();
        if (p != null) {
            p.removeView(this);
        }
    }

    public final void clearCallback() {
        callback = null;
    }
}
