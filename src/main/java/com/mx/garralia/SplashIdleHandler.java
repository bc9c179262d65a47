/*
 * Runs once when the splash activity's message queue goes idle, since returning false removes the
 * handler.
 */
package com.mx.garralia;

import android.os.MessageQueue;

final class SplashIdleHandler
    implements android.os.MessageQueue.IdleHandler
{
    final SplashActivity activity;
    final boolean firstLaunch;

    SplashIdleHandler(SplashActivity activity1, boolean flag)
    {
        super();
        activity = activity1;
        firstLaunch = flag;
    }

    @Override
    public final boolean queueIdle()
    {
        ((MxBrowser)activity.getApplication()).initialize();
        // The browser starts here unless this is a first launch and isTablet10 is false. In that
        // case SplashTouchListener starts it on touch.
        if (!firstLaunch || activity.isTablet10())
        {
            SplashActivity.startBrowser(activity);
        }
        return false;
    }
}
