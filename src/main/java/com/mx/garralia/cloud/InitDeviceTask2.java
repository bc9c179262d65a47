/*
 * Wraps MxCloudSendActivity.requestContacts for a given context and address in a UiTask, so the
 * contact request runs when the task framework executes this task instead of at construction.
 */
package com.mx.garralia.cloud;

import android.content.Context;

import com.mx.braretro.UiTask;

final class InitDeviceTask2 extends UiTask
{
  final String address;
  final Context context;

  InitDeviceTask2(Context paramContext, String paramString)
  {
    super(8388651);
    this.context = paramContext;
    this.address = paramString;
  }

  @Override
  protected final void execute2()
  {
    String str = MxCloudSendActivity.TAG;
    StringBuilder localStringBuilder = new StringBuilder("init Device task starts,thread=").append(Thread.currentThread().getName());
    MxCloudSendActivity.requestContacts(this.context, this.address);
  }
}
