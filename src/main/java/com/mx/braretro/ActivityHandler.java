/*
 * Routes messages for an MxActivity by their what code. Code 1002 activates the current client
 * view and then tells the activity. Codes with bit 0x800000 set go to handTaskExcuteEvent with all
 * their fields, and every other message goes to the activity's own handleMessage.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {
	final MxActivity activity;
    ActivityHandler(MxActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
    	// Checked first, so 1002 never reaches the bit test. If there is no current client view,
    	// the message is dropped.
    	if (msg.what==1002) {
    		ClientView cv = this.activity.getViewManager().getCurrentClientView();
		    if (cv!=null) {
		    	cv.afterActive();
		    	this.activity.onClientViewActivised(cv);
			}
    	} else if ((msg.what&0x800000)==0x800000) {
    		this.activity.handTaskExcuteEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
    	} else {
    		this.activity.handleMessage(msg);
    	}
    }
}
