/*
 * Builds a UiTask bound to a Context and a Handler.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

public interface TaskFactory {

    public UiTask createTask(Context ctx, Handler handler);

}
