/*
 * Turns a stream of MotionEvents into gesture callbacks on a GestureDetector.OnGestureListener,
 * plus an optional OnDoubleTapListener: down, show-press, long-press, single tap, double tap,
 * scroll and fling. onTouchEvent updates per-gesture flags and a VelocityTracker and schedules
 * timed SHOW_PRESS, LONG_PRESS and TAP messages on a GestureHandler. When those fire, the handler
 * reads and writes currentDownEvent, stillDown and mInLongPress. ACTION_UP, ACTION_CANCEL and a
 * second pointer going down remove pending messages, so a stale press or long press is not
 * reported after the gesture ends.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class MxGestureDetector { 
    /**
     * Delay from a down until SHOW_PRESS, and the first part of the LONG_PRESS delay.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Window in which a new down can pair with the previous up as a double tap. It is also the
     * delay of each TAP message.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Slops are stored squared so they can be compared with squared distances without a square
     * root.
     */
    private int mTouchSlopSquare;
    /**
     * A fixed 20-pixel radius (20*20 = 400). Unlike the other slops it is not scaled by the
     * context's density.
     */
    private int mBigTapSlopSquare = 400;
    private int mDoubleTapSlopSquare;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Set by the handler when LONG_PRESS fires. While it is true, moves are ignored and the up is
     * consumed without a tap or fling.
     */
    boolean mInLongPress;
    /**
     * True while the pointer stays within touch slop of the down. Leaving it starts scrolling and
     * cancels tap, show-press and long press.
     */
    private boolean mInTapRegion;
    /**
     * True while the pointer stays within the 400 square of the down. Only a gesture that stays
     * inside can serve as the first half of a double tap.
     */
    private boolean mInBigTapRegion;
    /**
     * Read by the TAP message: a single tap is confirmed only once the finger is up.
     */
    boolean stillDown;
    /**
     * Set when a second down is matched as a double tap. Until the next up, moves and the up go
     * only to onDoubleTapEvent.
     */
    private boolean mDoubleTapping;
    private boolean mLongPressEnabled;
    private int longPressTimeout;
    private VelocityTracker velocityTracker;
    /**
     * Copy of the latest down, made with MotionEvent.obtain. It is passed to callbacks and used as
     * the origin for slop checks.
     */
    MotionEvent currentDownEvent;
    /**
     * Copy of the last up; the next down measures the double-tap gap from its event time.
     */
    private MotionEvent previousUpEvent;
    final Handler handler;
    final GestureDetector.OnGestureListener listener;
    GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Message codes for the handler; GestureHandler switches on them.
     */
    static final int SHOW_PRESS = 1;
    static final int LONG_PRESS = 2;
    static final int TAP = 3;
    
    /**
     * The listener is checked for the double-tap interface before the null check. A null listener
     * fails that instanceof test, so it still reaches the NullPointerException.
     */
    public MxGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
    	this.handler = new GestureHandler(this);
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.listener = listener;
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            this.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener)listener);
        }
        if (this.listener==null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        this.mLongPressEnabled = true;
        int touchSlop, doubleTapSlop;
        // Without a context, the static unscaled ViewConfiguration values are used; with one, the
        // values are scaled for that display.
        if (context == null) {
        	touchSlop = ViewConfiguration.getTouchSlop();
        	doubleTapSlop = ViewConfiguration.getDoubleTapSlop();
            this.mMinFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            this.mMaxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
        	ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            this.mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            this.mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        // For example, a touch slop of 8 pixels becomes 64 and is compared against dx*dx + dy*dy.
        this.mTouchSlopSquare = touchSlop * touchSlop;
        this.mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
    	this.doubleTapListener = onDoubleTapListener;
    }
    
    /**
     * Returns whether any listener callback reported handling the event. Cancel and pointer-down
     * always return false.
     */
    public final boolean onTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        // The tracker is obtained lazily and released on each up or cancel, so every gesture
        // measures velocity from its own events only.
        if (velocityTracker == null) {
        	velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Masking with 0xff (ACTION_MASK) drops the pointer index bits, so a second finger shows
        // up as ACTION_POINTER_DOWN.
        switch (action & 0xff) {
        case MotionEvent.ACTION_DOWN:
            boolean handled = false;
            if (doubleTapListener!=null) {
                // A TAP message still pending means the previous down came less than
                // DOUBLE_TAP_TIMEOUT ago. It is removed so the first tap is not confirmed as a
                // single tap on its own.
                boolean hadTapMessage = handler.hasMessages(TAP);
                if (hadTapMessage) {
                	handler.removeMessages(TAP);
                }
                if ((currentDownEvent!=null)&&(previousUpEvent!=null)&&hadTapMessage) {
                	MotionEvent currentDown = currentDownEvent; // previous down
                    MotionEvent currentMove = previousUpEvent; // previous up
                    boolean sameTap = false;
                    // A second tap must follow a first gesture that stayed in the big tap region,
                    // start within DOUBLE_TAP_TIMEOUT of the previous up, and land within
                    // double-tap slop of the previous down. For example, downs at (100,200) and
                    // (110,205) give 100+25 = 125, which is below a slop of 100 squared (10000).
                    if (mInBigTapRegion) {
                    	long durationTime = ev.getEventTime() - currentMove.getEventTime();
                        if (durationTime <= DOUBLE_TAP_TIMEOUT) {
                        	int deltaX = (int) currentDown.getX();
                        	int deltaY = (int) currentDown.getY();
                        	int delta2X = (int) ev.getX();
                        	int delta2Y = (int) ev.getY();
                        	int deltaDeltaX = deltaX-delta2X;
                        	int deltaDeltaY = deltaY-delta2Y;
                        	sameTap = deltaDeltaX * deltaDeltaX + deltaDeltaY * deltaDeltaY < mDoubleTapSlopSquare;
                        }
                    }
                    if (sameTap) {
                    	mDoubleTapping = true;
                        // On a match, onDoubleTap gets the first tap's down and onDoubleTapEvent
                        // gets the new down, and either result marks the event handled.
                        handled |= doubleTapListener.onDoubleTap(currentDownEvent); // Give the first tap of the double-tap
                        handled |= doubleTapListener.onDoubleTapEvent(ev); // Give the down of the double-tap
                    } else {
                    	// Not a double tap, so this down gets its own TAP timer for a later
                    	// single-tap confirmation.
                    	handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    }
                } else {
                	handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                }
            }

            // Per-gesture state is reset only after the double-tap check, because that check reads
            // the previous currentDownEvent and mInBigTapRegion.
            mLastMotionX = x;
            mLastMotionY = y;
            currentDownEvent = MotionEvent.obtain(ev);
            mInTapRegion = true;
            mInBigTapRegion = true;
            stillDown = true;
            mInLongPress = false;
            if (mLongPressEnabled) {
            	// Any older LONG_PRESS is removed so only one is pending. It fires at downTime +
            	// TAP_TIMEOUT + longPressTimeout.
            	handler.removeMessages(LONG_PRESS);
            	handler.sendEmptyMessageAtTime(LONG_PRESS, (currentDownEvent.getDownTime() + TAP_TIMEOUT + longPressTimeout));
            }
            handler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);
            handled |= listener.onDown(ev);
            return handled;
        case MotionEvent.ACTION_MOVE:
            // Once a long press has fired, movement for the rest of the gesture is not reported.
            if (mInLongPress) {
                return false;
            }
            // Distances are last minus current position, so they are positive when the finger
            // moves left or up.
            float scrollX = mLastMotionX - x;
            float scrollY = mLastMotionY - y;
            if (mDoubleTapping) {
            	boolean bhandled = doubleTapListener.onDoubleTapEvent(ev);
            	return bhandled;
            } else if (mInTapRegion) {
            	int deltaX = (int) (ev.getX() - currentDownEvent.getX());
                int deltaY = (int) (ev.getY() - currentDownEvent.getY());
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                boolean bhandled = false;
                if (distance > mTouchSlopSquare) {
                	bhandled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mInTapRegion = false;
                    handler.removeMessages(TAP);
                    handler.removeMessages(SHOW_PRESS);
                    handler.removeMessages(LONG_PRESS);
                }
                // Checked separately from touch slop. For example, moving 15 pixels gives 225 and
                // stays inside; 25 pixels gives 625 and leaves.
                if (distance > mBigTapSlopSquare) {
                    mInBigTapRegion = false;
                }
                return bhandled;
            } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
            	boolean bhandled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                mLastMotionX = x;
                mLastMotionY = y;
                return bhandled;
            }
            
            break;
        case MotionEvent.ACTION_UP:
            // Cleared first so that a TAP message firing after this up can confirm the single tap.
            stillDown = false;
            MotionEvent currentUpEvent = MotionEvent.obtain(ev);
            boolean bhandled = false;
            // Checked in order: a double tap takes priority over a long press, a long press over a
            // tap, and a fling is considered only once the pointer has left the tap region.
            if (mDoubleTapping) {
                bhandled = doubleTapListener.onDoubleTapEvent(ev);
            } else if (mInLongPress) {
            	handler.removeMessages(TAP);
                mInLongPress = false;
                bhandled = true;
            } else if (mInTapRegion) {
            	bhandled = listener.onSingleTapUp(ev);
            } else {
            	VelocityTracker velocityTracker = this.velocityTracker;
                // computeCurrentVelocity(1000, max) yields pixels per second capped at the maximum
                // fling velocity. A fling needs either axis above the minimum.
                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final float velocityY = velocityTracker.getYVelocity();
                final float velocityX = velocityTracker.getXVelocity();
                if ((Math.abs(velocityY) > mMinFlingVelocity) || (Math.abs(velocityX) > mMinFlingVelocity)) {
                	bhandled = listener.onFling(currentDownEvent, currentUpEvent, velocityX, velocityY);
                }
            }
            // Kept as the time reference for pairing the next down as a double tap.
            previousUpEvent =  MotionEvent.obtain(ev);
            velocityTracker.recycle();
            velocityTracker = null;
            // TAP is left pending here, so onSingleTapConfirmed can still fire after
            // DOUBLE_TAP_TIMEOUT unless the next down removes it.
            mDoubleTapping = false;
            handler.removeMessages(SHOW_PRESS);
            handler.removeMessages(LONG_PRESS);
            return bhandled;
        case MotionEvent.ACTION_CANCEL:
        // A second finger abandons the gesture just as a cancel does.
        case MotionEvent.ACTION_POINTER_DOWN:
            cancel();
            break;
        }

        return false;
    }

    /**
     * Drops all pending timed messages, releases the velocity tracker and clears the double-tap,
     * still-down and long-press flags. currentDownEvent and previousUpEvent are kept.
     */
    private void cancel() {
        this.handler.removeMessages(SHOW_PRESS);
        this.handler.removeMessages(LONG_PRESS);
        this.handler.removeMessages(TAP);
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        this.mDoubleTapping = false;
        this.stillDown = false;
        if (this.mInLongPress) {
            this.mInLongPress = false;
        }
    }
}
