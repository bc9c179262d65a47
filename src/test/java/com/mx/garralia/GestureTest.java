package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * Depth-first search that returns the first gesture view, the root included, or null when
	 * there is none.
	 */
	private static MxGestureView findGestureView(View v) {
		if (v instanceof MxGestureView) {
			return (MxGestureView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MxGestureView found = findGestureView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// obtain takes the event from a pool, so it is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drawing down then up on the page runs the "new tab" command of xml/gestureconfig. */
	@Test
	public void drawnGestureRunsItsCommand() {
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		MxGestureView page = findGestureView(activity.getWindow().getDecorView());
		assertNotNull(page);
		// The count is read before the gesture, so the check holds however many tabs start-up
		// opens.
		int tabs = activity.getViewManager().getViewCount();

		// x stays at 300 so the stroke is purely vertical: y runs 100 to 300 and back to 100.
		touch(page, MotionEvent.ACTION_DOWN, 300, 100);
		touch(page, MotionEvent.ACTION_MOVE, 300, 200);
		touch(page, MotionEvent.ACTION_MOVE, 300, 300);
		touch(page, MotionEvent.ACTION_MOVE, 300, 200);
		touch(page, MotionEvent.ACTION_MOVE, 300, 100);
		touch(page, MotionEvent.ACTION_UP, 300, 100);
		// The command may run from queued work, so the looper is drained before counting tabs.
		ShadowLooper.idleMainLooper();

		assertEquals(tabs + 1, activity.getViewManager().getViewCount());
	}
}
