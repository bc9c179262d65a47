/*
 * Button listener for dialogs in the app center fullscreen web view. Its onClick does nothing, so
 * a click gets only the dialog's own handling.
 */
package com.mx.garralia.navigation;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final MxFullscreenWebView4AppCenter activity;

    EmptyDialogClickListener(MxFullscreenWebView4AppCenter _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
