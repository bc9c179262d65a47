/*
 * Leaves the splash screen when a touch ends: on ACTION_UP (1) or ACTION_CANCEL (3) it clears the
 * load_help_pic preference and starts the browser. Returning false lets the touch reach other
 * handlers.
 */
package com.mx.garralia;

import android.view.MotionEvent;
import android.view.View;

final class SplashTouchListener
    implements android.view.View.OnTouchListener
{
    final SplashActivity activity;
    SplashTouchListener(SplashActivity activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == 1 || motionevent.getAction() == 3)
        {
            activity.prefs.edit().putBoolean("load_help_pic", false).commit();
            SplashActivity.startBrowser(activity);
        }
        return false;
    }
}
