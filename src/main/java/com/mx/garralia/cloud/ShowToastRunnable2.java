/*
 * Runnable that shows a short toast of the given message, using the context held by the upload
 * callback it was built with.
 */
package com.mx.garralia.cloud;

import android.widget.Toast;

final class ShowToastRunnable2
    implements Runnable
{

    ShowToastRunnable2(CloudUploadCallback cloudcallback, String s)
    {
        callback = cloudcallback;
        message = s;
    }

    @Override
    public final void run()
    {
        Toast.makeText(callback.context, message, 0).show();
    }

    final CloudUploadCallback callback;
    final String message;
}
