/*
 * Creates an MxAsyncTaskRequest from a context, a notifier Handler and a state id.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

public interface TaskBuilder {
  MxAsyncTaskRequest createTask(Context ctx,Handler notifier,int stateid);

}
