/*
 * Refreshes the cloud device list when the current user is not anonymous, then broadcasts
 * "com.mx.garralia.dmgt.finish" with a boolean "success" extra telling listeners whether a fresh
 * list was loaded.
 */
package com.mx.garralia.cloud;

import android.content.Intent;

import com.mx.melberio.AccountManager;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.UiTask;

final class DeviceInfoRefreshTask extends UiTask
{
  final CloudDeviceManager owner;
  int taskId = 0;

  public DeviceInfoRefreshTask(CloudDeviceManager paramCloudDeviceManager)
  {
    super(8388646);
    this.owner = paramCloudDeviceManager;
    this.taskId = 8388646;
  }

  @Override
  protected final void execute2()
  {
    if (this.taskId != 8388646)
      return;
    // For an anonymous user nothing is fetched and no finish broadcast is sent.
    if (AccountManager.getInstance().isCurrentUserAnonymous())
      return;
    boolean bool = this.owner.refreshDeviceInfo();
    Intent localIntent = new Intent("com.mx.garralia.dmgt.finish");
    localIntent.putExtra("success", bool);
    BroadcastManager.getInstance().broadcast(localIntent);
  }
}
