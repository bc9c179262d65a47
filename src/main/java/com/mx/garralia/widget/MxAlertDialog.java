/*
 * Dialog with the app's default dialog style that applies the dialog_animation window animations
 * before each show, so they take effect for that showing.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.Context;

import com.mx.garralia.R;

public class MxAlertDialog extends Dialog {

    public MxAlertDialog(Context context) {
        this(context, (byte) 0);
    }

    private MxAlertDialog(Context context, byte dummy) {
        super(context, R.style.dialog_default_style);
    }

    @Override
    public void show() {
        this.getWindow().setWindowAnimations(R.style.dialog_animation);
        super.show();
    }
}
