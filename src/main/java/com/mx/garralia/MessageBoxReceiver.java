package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.mx.braretro.ActionReceiver;
import com.mx.garralia.messagebox.SimpleMessageBox;
import com.mx.garralia.tablet.R;

/**
 * Shows over the page what the program tells the user: the server's notification (ServerConfigHandler,
 * extra "notification") and a message bar (extras "message", "cmdtext" for its button and the
 * "pending_action" the button sends with the other extras, e.g. an add-on's update from AddonUpdateListener).
 */
final class MessageBoxReceiver implements ActionReceiver {
	final MxBrowserActivity activity;

	MessageBoxReceiver(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		String action = intent.getStringExtra("pending_action");
		String message = intent.hasExtra("notification") ? intent.getStringExtra("notification") : intent.getStringExtra("message");
		if (!activity.isFinishing()) {
			new SimpleMessageBox(activity).show((FrameLayout) activity.findViewById(R.id.main_content), message,
					intent.getStringExtra("cmdtext"), action == null ? null : new Intent(action).putExtras(intent));
		}
	}
}
