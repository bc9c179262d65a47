/*
 * Runs the push client's heartbeat loop on a looper thread. Each message builds a heartbeat, sends
 * it and reschedules itself after the client's interval in seconds, so one initial message keeps
 * it going.
 */
package com.mx.garralia.cloud.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

final class HeartbeatHandler extends Handler {
    final PushClient pushClient;

    HeartbeatHandler(PushClient pushClient, Looper looper) {
        super(looper);
        this.pushClient = pushClient;
    }

    @Override
    public void handleMessage(Message msg) {
        String heartBeatData = pushClient.buildHeartBeatMessage();

        // An empty or null heartbeat stops the loop, because no next message is scheduled. Send
        // errors are only printed, and the loop continues.
        if (!TextUtils.isEmpty(heartBeatData)) {

            try {
                pushClient.send(heartBeatData);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 循环执行心跳包
            sendEmptyMessageDelayed(0, pushClient.getHeartBeatInterval() * 1000);
        }
    }
}
