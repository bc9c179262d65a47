/*
 * Reacts only to broadcasts with the gowidget action, handing the receiver, context and intent to
 * a ReceiverTask run through TaskScheduler; all other actions are ignored.
 */
package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.braretro.TaskScheduler;

public class MxGoWidgetReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.sytadex.go.launcherex.gowidget".equals(intent.getAction())) {       
            TaskScheduler.getInstance().execute(new ReceiverTask(this, context, intent));                   
        }

    }

}
