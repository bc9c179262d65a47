/*
 * Turns choice 0, 1 or 2 of a dialog list into one of three activity commands, each with no
 * argument; any other index is ignored, and the dialog is not dismissed here.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class MenuCommandListener implements android.content.DialogInterface.OnClickListener {
    final MxBrowserActivity activity;

    MenuCommandListener(MxBrowserActivity browserActivity)
    {
        activity = browserActivity;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            activity.handleCommand(0x8068, null);
            break;

        case 1:
        	activity.handleCommand(0x8069, null);
            break;

        case 2:
            activity.handleCommand(0x806a, null);
            break;
        }
    }
}
