/*
 * Drives the resend countdown for the verification code. startCountdown disables the send button
 * and schedules the shared CountdownTask on a new Timer, first at once and then every
 * intervalMillis. Each tick posts the current remainingSeconds to this handler, and handleMessage
 * updates the status text on the handler's thread. A tick carrying zero or less re-enables the
 * button, restores the normal label and cancels the task.
 */
package com.mx.garralia.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送验证码的倒计时handler
 *
 */
final class CountdownHandler extends Handler 
{
    final PhoneRegisterActivity activity;
    
    /**
     * Starts at 60 and is decremented by CountdownTask on the Timer thread; resetCountdown zeroes
     * it from the caller's thread.
     */
    int remainingSeconds;
    int intervalMillis;
    TextView statusText;
    Button sendButton;
    TimerTask countdownTask;

	public CountdownHandler(PhoneRegisterActivity activity, Button sendButton, TextView statusText)
	{
        remainingSeconds = 0;
        intervalMillis = 0;
        this.statusText = null;
        this.sendButton = null;
        // One task per handler: Timer.schedule rejects a task that was already scheduled, so
        // startCountdown works only once per handler.
        countdownTask = new CountdownTask(this);
        this.activity = activity;
        this.sendButton = sendButton;
        // With 60 and 1000 ms, the ticks carry 60, 59, … 1 and then 0 about 60 seconds after the
        // start, which ends the countdown.
        remainingSeconds = 60;
        intervalMillis = 1000;
        this.statusText = statusText;
	}

	public final void startCountdown()
    {
        sendButton.setEnabled(false);
        (new Timer()).schedule(countdownTask, 0L, intervalMillis);
    }

	public final void handleMessage(Message message)
    {
        // Positive values are formatted into the countdown string, for example 42 fills the
        // placeholder with 42.
        if(message.what > 0)
        {
            String countdownString = activity.getResources().getString(R.string.account_register_phone_verifycode_countdown, new Object[] {
                Integer.valueOf(message.what)
            });
            statusText.setText(countdownString);
        } else
        {
            String normalString = activity.getResources().getString(R.string.account_register_phone_verifycode);
            sendButton.setEnabled(true);
            statusText.setText(normalString);
            // Stops any further scheduled runs of the task.
            countdownTask.cancel();
        }
    }

	/**
	 * The next tick then sends 0, which takes the else branch of handleMessage and restores the
	 * button and label.
	 */
	public final void resetCountdown()
    {
        remainingSeconds = 0;
    }
}
