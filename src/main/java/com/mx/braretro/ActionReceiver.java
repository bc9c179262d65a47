/*
 * Callback that ActionReceiver2 runs for each broadcast matching its registered action.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;

public interface ActionReceiver {
    public abstract void onReceiveAction(Context ctx, Intent intent);
}
