/*
 * Runs the delayed SHOW_PRESS, LONG_PRESS and TAP messages that MxGestureDetector schedules. It
 * reads the detector's package-visible state at the moment each message fires.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

final class GestureHandler extends Handler {
	final MxGestureDetector detector;
	
    GestureHandler(MxGestureDetector d) {
        super();
        this.detector = d;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case MxGestureDetector.SHOW_PRESS:
        	this.detector.listener.onShowPress(this.detector.currentDownEvent);
            break;
        case MxGestureDetector.LONG_PRESS:
        	// A long press cancels any pending single-tap confirmation. Setting mInLongPress makes
        	// the detector ignore later moves and swallow the next up.
        	this.detector.handler.removeMessages(MxGestureDetector.TAP);
        	this.detector.mInLongPress = true;
        	this.detector.listener.onLongPress(this.detector.currentDownEvent);
            break;
        case MxGestureDetector.TAP:
            // The single tap is confirmed only if a double-tap listener exists and the finger is
            // already lifted; otherwise the message is dropped.
            if (this.detector.doubleTapListener!=null && !this.detector.stillDown) {
                this.detector.doubleTapListener.onSingleTapConfirmed(this.detector.currentDownEvent);
            }
            break;
        default:
            throw new RuntimeException("Unknown message " + msg); //never
        }
    }
}
