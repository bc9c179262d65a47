/*
 * Detects single-finger horizontal swipes on a browser client view and sends one of two commands
 * to the activity. A swipe counts only if its down comes at least 500 ms after the previous down,
 * it ends within 800 ms, it stays inside the vertical limits while moving, and the page's
 * horizontal scroll hardly changes.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.mx.calnovan.ReflectionUtils;

public final class SwipeGestureDetector {
	float downX;
	float downY;
	float upX;
	final MainViewLayer layer;
	private float downScrollX;
	private float upScrollX;
	private boolean gestureActive = true;
	private int maxScrollDrift = 5;

	private int horizontalThreshold;
	private int upThreshold;
	private int downThreshold;
	private boolean legacyDevice = false;
	private int slopThreshold;

	private long lastDownTime = -1;
	private int doubleTapInterval = 500;
	private int holdTimeout = 800;

	public SwipeGestureDetector(MainViewLayer layer, Context context) {
		this.layer = layer;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float xdpi = metrics.xdpi;
		float ydpi = metrics.ydpi;
		float w = (float) metrics.widthPixels;
		float h = (float) metrics.heightPixels;

		// Thresholds scale with screen density and then get floors: at 160 dpi horizontal 126
		// becomes 200, up 94 becomes 130 and down 126 becomes 180, while at 320 dpi horizontal 252
		// is kept.
		horizontalThreshold = (int) (metrics.xdpi * 0.788);
		upThreshold = (int) (metrics.ydpi * 0.591);
		downThreshold = (int) (metrics.ydpi * 0.788);
		slopThreshold = (int) (metrics.xdpi * 0.197);
		String init = horizontalThreshold + "," + upThreshold + ","
				+ downThreshold + "," + slopThreshold;
		// 设置最小阈值
		horizontalThreshold = horizontalThreshold < 200 ? 200
				: horizontalThreshold;
		upThreshold = upThreshold < 130 ? 130 : upThreshold;
		downThreshold = downThreshold < 180 ? 180 : downThreshold;

		legacyDevice = AppConfig.sdkInt < 8;
	}

	public final void handleTouch(MotionEvent event, MxBrowserClientView v) {
		// Any pointer count other than one cancels the gesture; a failed reflective lookup returns
		// -1 and so cancels too, except below SDK 8, where this check is skipped.
		if (!legacyDevice && getPointerCount(event) != 1) {
			gestureActive = false;
			return;
		}
		switch (0xff & event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 处理重复双击事件
			gestureActive = true;
			long downTime = event.getDownTime();
			// A down within 500 ms of the last one is treated as a repeated tap and disables the
			// gesture, while still moving the reference time forward.
			if (downTime - lastDownTime < doubleTapInterval) {
				lastDownTime = downTime;
				gestureActive = false;
				break;
			}
			lastDownTime = downTime;
			v.setCanPerformGesture(true);
			downX = event.getRawX();
			downY = event.getRawY();
			downScrollX = v.getMxScrollX();
			break;

		case MotionEvent.ACTION_UP:
			if (gestureActive && v.canPerformGesture() && !isTimedOut(event)) {
				upX = event.getRawX();
				upScrollX = v.getMxScrollX();
				// At most 5 px of horizontal page scroll is allowed; with a 200 px threshold,
				// lifting the finger 250 px to the right of the down point sends the right
				// command.
				if (Math.abs(downScrollX - upScrollX) <= maxScrollDrift) {
					float offset = upX - downX;
					if (offset >= horizontalThreshold) {
						// swipe right
						layer.activity.handleCommand(
								32784, v);
					} else if (offset <= -horizontalThreshold) {
						// swipe left
						layer.activity.handleCommand(
								32785, v);
					}
				}

			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (gestureActive) {
				if (isTimedOut(event)) {
					gestureActive = false;
					break;
				}
				float moveY = event.getRawY();
				float offsetY = downY - moveY;
				boolean yVerticalOut = false;
				// The up limit never exceeds the down limit, since both use the same dpi with a
				// smaller factor and floor for up.
				if (offsetY > 0) {
					yVerticalOut = offsetY > upThreshold;
					String msg = "up y offset:" + offsetY + ",out:" + yVerticalOut;
				} else {
					yVerticalOut = -offsetY > downThreshold;
					String msg = "down y offset:" + -offsetY + ",out:" + yVerticalOut;
				}
				if (yVerticalOut) {
					// cancel if y axis moves too much
					gestureActive = false;
				}
			}
			break;
		}
	}

	private boolean isTimedOut(MotionEvent event) {
		// Time from the last recorded down to this event; above 800 ms the gesture has timed out.
		long eventDif = event.getEventTime() - lastDownTime;
		boolean isTimeout = (eventDif > holdTimeout);
		return isTimeout;
	}

	private static int getPointerCount(MotionEvent event) {
		int ret = -1;
		try {
			ret = (Integer) ReflectionUtils.invokeMethod(event,
					"getPointerCount", null, null);
		} catch (Exception e) {
		}
		return ret;
	}

}
