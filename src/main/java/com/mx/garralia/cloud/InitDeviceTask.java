/*
 * UI task that asks CloudDeviceManager, for the manager's context, to refresh device information.
 * CloudStateTask schedules it on start and on restart.
 */
package com.mx.garralia.cloud;

import com.mx.braretro.UiTask;

final class InitDeviceTask extends UiTask
{

    InitDeviceTask(CloudManager cloudmanager)
    {
        super(0x80002a);
        manager = cloudmanager;
    }

    @Override
    protected final void execute2()
    {
        (new StringBuilder("init Device task starts,thread=")).append(Thread.currentThread().getName()).toString();
        CloudDeviceManager.getInstance(manager.context).refreshDeviceInfo();
    }

    final CloudManager manager;
}
