/*
 * Singleton that starts and stops the cloud services in response to login and logout broadcasts,
 * which the constructor registers for. A login runs start, which stores the context and schedules
 * a CloudStateTask with the start action. A logout resets contact sync and runs stop, which stops
 * MxService and schedules the stop action. The started flag is written by that task and by
 * stopInternal, and read by isFileSyncRunning.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;

import com.mx.garralia.cloud.push.PushClient;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.TaskScheduler;

public final class CloudManager
    implements ActionReceiver
{

    private CloudManager()
    {
        started = false;
        BroadcastManager.getInstance().register("com.mx.garralia.LOGIN.COMPLETED", this);
        BroadcastManager.getInstance().register("com.mx.garralia.LOGOUT", this);
    }

    public static CloudManager getInstance()
    {
        if(instance == null)
            instance = new CloudManager();
        return instance;
    }

    public final void start(Context context1)
    {
        context = context1;
        TaskScheduler.getInstance().schedule(new CloudStateTask(this, 0x800024));
    }

    public final void stop()
    {
        // Precondition: start must have run first, because context is only assigned there.
        context.stopService(new Intent(context, MxService.class));
        stopInternal();
    }

    final void stopInternal()
    {
        TaskScheduler.getInstance().schedule(new CloudStateTask(this, 0x800025));
        // started is cleared at once, before the scheduled stop task has run.
        started = false;
    }

    public final boolean isDeviceReady()
    {
        return CloudDeviceManager.getInstance(context).isBound();
    }

    public final boolean isDiskReady()
    {
        return PushClient.getInstance(context).isOpen();
    }

    public final boolean isFileSyncRunning()
    {
        return started;
    }

    @Override
    public final void onReceiveAction(Context context1, Intent intent)
    {
        (new StringBuilder("cloud mananger receives intent action = ")).append(intent.getAction()).toString();
        if(intent.getAction().equals("com.mx.garralia.LOGIN.COMPLETED"))
            start(context1);
        else
        if(intent.getAction().equals("com.mx.garralia.LOGOUT"))
        {
            MxCloudSendActivity.resetContactsSync();
            stop();
        }
    }

    private static CloudManager instance = null;
    Context context;
    boolean started;

}
