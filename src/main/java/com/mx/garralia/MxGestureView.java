/*
 * Provides a frame layout that records single-finger strokes, draws them as a path over its
 * content and turns them into a list of directions. Each touch is offered to the interceptor
 * first. It then goes to a bound target view or is tracked here, and a copy is passed to
 * processCoreEvent unless the interceptor consumed it. Stroke state is reset on ACTION_DOWN and
 * ACTION_UP. On ACTION_UP the listener gets the direction list only when the stroke stayed mostly
 * on axis.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxFrameLayout;
import com.mx.braretro.TouchInterceptor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class MxGestureView extends MxFrameLayout {

	private List directions;
	private Path path;
	private Rect dirtyRect;
	private float lastX;
	private float lastY;
	private MotionEvent lastEvent;
	private Paint paint;
	private boolean tracking;
	private int offAxisDistance;
	private int onAxisDistance;
	private GestureSequenceListener gestureListener;
	private boolean gestureEnabled;
	/**
	 * Static, so every construction overwrites it with the dimension from the newest context.
	 */
	private static int gestureMinDelta;

	private View targetView;

	/**
	 * Re-applies the current colour so the new target gets its setGestureVisible call at once.
	 */
	public final void bindTargetView(View view) {
		targetView = view;
		setPaintColor(paint.getColor());
	}
	
	/**
	 * setGestureVisible(boolean) is looked up on the target's runtime class and gets false for a
	 * colour with alpha 0, true otherwise; reflection failures are only printed and the paint
	 * keeps the new colour.
	 */
	public final MxGestureView setPaintColor(int color) {
		paint.setColor(color);
		if (targetView == null)
			return this;

		try {
			if (Color.alpha(color) == 0) {
				targetView.getClass().getMethod("setGestureVisible",
						boolean.class).invoke(targetView, false);
			} else {
				targetView.getClass().getMethod("setGestureVisible",
						boolean.class).invoke(targetView, true);
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return this;
	}

	public final MxGestureView setGestureEnabled(boolean enable) {
		gestureEnabled = enable;
		return this;
	}

	public MxGestureView(Context context) {
		super(context);
		directions = new ArrayList();
		path = new Path();
		dirtyRect = new Rect();
		paint = new Paint();
		tracking = false;
		offAxisDistance = 0;
		onAxisDistance = 0;
		gestureListener = null;
		gestureEnabled = true;
		targetView = null;
		// Without this the layout skips draw, and the stroke path would never be painted.
		setWillNotDraw(false);
		gestureMinDelta = getContext().getResources().getDimensionPixelSize(
				R.dimen.gesture_min_delta_slot);
		paint.setAntiAlias(true);
		paint.setColor(0x48FFFF00);
		paint.setStyle(android.graphics.Paint.Style.STROKE);
		paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
		paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
		paint.setStrokeWidth(12F);
		paint.setDither(true);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		if (interceptor != null) {
			TouchInterceptor touchInterceptor = interceptor;
			if (touchInterceptor.onInterceptTouchEvent(event)) {
				return true;
			}
		}
		// The copy is taken before any handling, so processCoreEvent receives its own event
		// object.
		MotionEvent mcoreevent = MotionEvent.obtain(event);

		// With gestures off nothing is tracked or forwarded to the target, yet the event is still
		// consumed.
		if (!gestureEnabled) {
			if (mcoreevent != null)
				processCoreEvent(mcoreevent);
			if (interceptor != null) {
				TouchInterceptor touchInterceptor = interceptor;
			}
			return true;
		}

		// A bound target gets the original event and the stroke is not tracked or drawn here.
		if (targetView != null) {
			targetView.dispatchTouchEvent(event);
			if (mcoreevent != null)
				processCoreEvent(mcoreevent);

			if (interceptor != null) {
				TouchInterceptor touchInterceptor = interceptor;
			}
			return true;
		}

		float nowX = event.getX();
		float nowY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			path.moveTo(nowX, nowY);
			directions.clear();
			// Starts a stroke: the dirty area is a 20 by 20 box centred on the touch, and both
			// distance sums restart at 0.
			int dirty_area = 10;
			dirtyRect.set((int) nowX - dirty_area, (int) nowY - dirty_area,
					(int) nowX + dirty_area, (int) nowY + dirty_area);
			lastX = nowX;
			lastY = nowY;
			lastEvent = MotionEvent.obtain(event);
			tracking = true;
			offAxisDistance = 0;
			onAxisDistance = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (tracking) {
				// These locals shadow the fields: here lastX and lastY are the last sampled
				// event's point, while this.lastX and this.lastY hold the previous curve midpoint.
				float lastX = lastEvent.getX();
				float lastY = lastEvent.getY();
				float offsetX = Math.abs(nowX - lastX);
				float offsetY = Math.abs(nowY - lastY);
				// The path grows after 10 px of movement and curves through the last sample to the
				// midpoint, e.g. sample (0,0) and touch (20,0) end at (10,0); lastEvent moves only
				// when a direction is sampled, so the control point can stay put across several
				// moves.
				if (offsetX >= 10f || offsetY >= 10f) {
					int dirty_area = 10;
					dirtyRect.set((int) this.lastX - dirty_area, (int) this.lastY
							- dirty_area, (int) this.lastX + dirty_area,
							(int) this.lastY + dirty_area);
					this.lastX = (nowX + lastX) / 2;
					this.lastY = (nowY + lastY) / 2;
					path.quadTo(lastX, lastY, this.lastX, this.lastY);
					dirtyRect.union((int) lastX - dirty_area, (int) lastY
							- dirty_area, (int) lastX + dirty_area, (int) lastY
							+ dirty_area);
					dirtyRect.union((int) this.lastX - dirty_area,
							(int) this.lastY - dirty_area, (int) this.lastX
									+ dirty_area, (int) this.lastY + dirty_area);
					invalidate(dirtyRect);
				}
				// The offsets are recomputed with sign here so right can be told from left and
				// down from up.
				if (offsetX > gestureMinDelta || offsetY > gestureMinDelta) {
					nowX = event.getX();
					nowY = event.getY();
					offsetX = nowX - lastX;
					offsetY = nowY - lastY;
					int MIN_OFFSET = 10;
					// 0 right, 1 left, 2 down, 3 up, -1 none
					int direction = -1;
					// A tie between |dx| and |dy|, or 10 px or less on the larger axis, leaves
					// direction at -1.
					if (Math.abs(offsetX) > Math.abs(offsetY)) {
						if (offsetX > 0.0F && offsetX > (float) MIN_OFFSET)
							direction = 0;
						else if (offsetX < 0.0F && Math.abs(offsetX) > (float) MIN_OFFSET)
							direction = 1;
					} else if (Math.abs(offsetY) > Math.abs(offsetX)) {
						if (offsetY > 0.0F && offsetY > (float) MIN_OFFSET)
							direction = 2;
						else if (offsetY < 0.0F && Math.abs(offsetY) > (float) MIN_OFFSET)
							direction = 3;
					}
					boolean onAxis = false;
					switch (direction) {
					default:
						break;

					case 0:
					case 1:
						// A segment is on axis within 20 degrees, e.g. dx=30, dy=10 gives about
						// 18.4 degrees (on axis) while dy=15 gives about 26.6 (off axis).
						double degree = Math.toDegrees(Math.atan(Math.abs(offsetY)
								/ Math.abs(offsetX)));
						if (degree < 20.0)
							onAxis = true;
						break;

					case 2:
					case 3:
						double degree1 = Math.toDegrees(Math.atan(Math.abs(offsetX)
								/ Math.abs(offsetY)));
						if (degree1 < 20.0)
							onAxis = true;
						break;
					}
					// Squared lengths are summed, e.g. offsets (30,10) add 1000.
					int distance = (int) (offsetX * offsetX + offsetY * offsetY);
					// Only changes are appended, so right, right, down records [0, 2]; -1 entries
					// are kept like any other.
					if (directions.isEmpty())
						directions.add(Integer.valueOf(direction));
					else if (direction != ((Integer) directions
							.get(directions.size() - 1)).intValue())
						directions.add(Integer.valueOf(direction));
					if (onAxis)
						onAxisDistance += distance;
					else
						offAxisDistance += distance;
					lastEvent = MotionEvent.obtain(event);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The listener gets a copy of the list; the full invalidate plus path rewind then
			// erases the drawn stroke.
			if (gestureListener != null && offAxisDistance < onAxisDistance)
				gestureListener.onSequence(new ArrayList(directions));
			invalidate();
			path.rewind();
			directions.clear();
			lastEvent = null;
			tracking = false;
			offAxisDistance = 0;
			onAxisDistance = 0;
		}

		if (mcoreevent != null)
			processCoreEvent(mcoreevent);

		return true;
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after super.draw so the stroke lies over the child views.
		if (gestureEnabled)
			canvas.drawPath(path, paint);
	}

	public final void setGestureListener(GestureSequenceListener listener) {
		gestureListener = listener;
	}

}
