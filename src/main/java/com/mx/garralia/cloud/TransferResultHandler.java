/*
 * Turns transfer result messages into long toasts on the given looper. With what 0 it reports a
 * send: it plays the success sound and text, and if obj is false it also plays the failure sound
 * and switches to the failure text. With what 1 it reports the cloud count limit; any other code
 * shows nothing.
 */
package com.mx.garralia.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;

final class TransferResultHandler extends Handler {
	final MxFileTransfer transfer;
	
	TransferResultHandler(MxFileTransfer transfer, Looper looper) {
		super(looper);
		this.transfer = transfer;
	}
	
	@Override
	public final void handleMessage(Message message) {
		int what = message.what;
		String s = null;
		switch(what) {
		case 0:
			s = this.transfer.context.getString(R.string.dsnd_sent_successfully);
			BrowserUtils.playSound(this.transfer.context, R.raw.sound_send_success);
			// With what 0, obj must be a non-null Boolean, because it is unboxed here.
			if(!(Boolean)message.obj) {
				s = this.transfer.context.getString(R.string.dsnd_sent_failed);
				BrowserUtils.playSound(this.transfer.context, R.raw.sound_send_failed);
			}
			break;
		case 1:
			s = this.transfer.context.getString(R.string.cloud_reached_max_counts);
			break;
		default:
			break;
		}
		if(s != null)
			Toast.makeText(this.transfer.context, s, Toast.LENGTH_LONG).show();
	}
}
