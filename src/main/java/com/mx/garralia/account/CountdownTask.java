/*
 * Timer task for the countdown: each run posts the owner's remaining seconds to the owning
 * CountdownHandler.
 */
package com.mx.garralia.account;

import android.os.Message;

import java.util.TimerTask;

/**
 * 发送验证码的倒计时task
 *
 */
final class CountdownTask extends TimerTask
{

    final CountdownHandler owner;
    
	CountdownTask(CountdownHandler countdownhandler) 
	{
        owner = countdownhandler;
    }

	public final void run()
    {
        Message message = Message.obtain();
        // Post-decrement: the value sent is taken before the counter drops, so 60 goes out first.
        message.what = owner.remainingSeconds--;
        owner.sendMessage(message);
    }
}
