package com.mx.garralia.widget;

import android.content.Context;
import android.content.Intent;

import com.mx.braretro.UiTask;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.navigation.reader.ChannelManager;

/** A GO widget found no reader news: the browser downloads the channels' news, then tells that widget to show them. */
final class ReceiverTask extends UiTask {
	final MxGoWidgetReciever receiver;
	final Context context;
	final Intent intent;

	ReceiverTask(MxGoWidgetReciever receiver, Context context, Intent intent) {
		super(8388865);
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
		// the broadcast may be what started the browser: its data must be ready before the task runs
		((MxBrowser) context.getApplicationContext()).initialize();
	}

	@Override
	protected void execute2() {
		ChannelManager.getInstance(context).startOfflineDownload();
		Intent update = new Intent("com.sytadex.go.golauncherex.gowidget.updateview");
		update.putExtra("com.sytadex.go.golauncherex.widgetid", intent.getIntExtra("com.sytadex.go.golauncherex.widgetid", -1));
		context.sendBroadcast(update);
	}
}
