/*
 * Reports online time through AccountManager.reportOnlineTime and keeps the outcome in static
 * fields shared with OnlineTimeStatConnListener. Each run returns early when the connectivity flag
 * is false. Otherwise the result code drives sStatus, isContinue decides whether reporting goes
 * on, and getInterval gives the period, falling back to ten minutes.
 */
package com.mx.garralia.account;

import android.util.Log;

import com.mx.melberio.AccountManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimerTask;

class OnlineTimeStatisticsTask extends TimerTask {

    static String ONLINE_TIME_STATISTICS_URL = "http://203.0.113.10/set";
    /**
     * 10 * 60 * 1000 ms is 600000 ms, which is ten minutes.
     */
    static final long DEFAULT_INTERVAL = 10 * 60 * 1000;

    private static final String LOGTAG = "onlineTimeStatisticsTask";

    public static long sInterval = DEFAULT_INTERVAL;
    public static int sStatus = 0;
    private static int mLastResult = -1;

    static boolean mHasConnectivity = false;

    public static void reset() {
        sStatus = 0;
        mLastResult = -1;
        mHasConnectivity = false;
        sInterval = DEFAULT_INTERVAL;
    }

    @Override
    public void run() {
        Log.e(LOGTAG, "Sent Online Time Statistics Request");

        if (!mHasConnectivity) {
            Log.e(LOGTAG, "has no connectivity");
            sStatus = 0;
            sInterval = DEFAULT_INTERVAL;
            return;
        }

        try {
            mLastResult = AccountManager
                    .reportOnlineTime(new URL(ONLINE_TIME_STATISTICS_URL));

            // Result 1 lifts the status from 0 to 1 and leaves any other status as it is; every
            // other code drops it back to 0.
            if (1 == mLastResult) {
                if (sStatus == 0) {
                    sStatus = 1;
                }
            } else {
                sStatus = 0;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    long getInterval() {
        if (sInterval <= 0) {
            sInterval = DEFAULT_INTERVAL;
        }
        return sInterval;
    }

    /**
     * Needs connectivity and a last result of 0, 1 or 6, so the initial -1 set by reset gives
     * false.
     */
    boolean isContinue() {
        return mHasConnectivity
                && (mLastResult == 0 || mLastResult == 1 || mLastResult == 6);
    }
}
