/*
 * Horizontal pager that lays its children side by side and scrolls between them.
 * onInterceptTouchEvent decides when to take a horizontal drag away from the children, and
 * onTouchEvent follows the finger. On release, it picks a page by fling velocity or by the nearest
 * position. scrollToPage animates there with a Scroller that computeScroll advances frame by
 * frame. Listeners hear of a page change as the scroll starts, and ScreenHandler calls
 * afterScreenChanged once the scroll's duration has passed.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

public class SlidableScreen extends ViewGroup {

	private Scroller scroller;
	/**
	 * scrollPosition mirrors getScrollX after each touch event and animation frame; dragging is a
	 * 0/1 flag shared by both touch methods.
	 */
	private int scrollPosition = 0, touchSlop = 0, dragging = 0;
	int currentPage = 0;
	private float lastTouchX, lastTouchY;
	private VelocityTracker velocityTracker;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that created the
	 * view.
	 */
	private Handler handler = new ScreenHandler(this);

	ScreenChildListener screenListener;
	PageChangeListener pageChangeListener;
	ScreenChangeListener screenChangeListener;

	/**
	 * onScreenChange fires as a page change starts, with the old and new index; afterScreenChanged
	 * fires later from ScreenHandler.
	 */
	public interface ScreenChangeListener {
		void onScreenChange(int lastScreen, int curScreen);

		void afterScreenChanged();
	}

	public SlidableScreen(Context context) {
		this(context, null);
	}

	public SlidableScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	public final void addPage(View child) {
		// AdapterView rejects setOnClickListener with an exception, so those pages are added
		// without a click handler.
		if (!(child instanceof AdapterView))
			child.setOnClickListener(new ScreenClickListener(this));
		addView(child);
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// While a drag is already in progress, MOVE events are taken without further checks; all
		// other events go through the switch.
		if ((action != MotionEvent.ACTION_MOVE) || (dragging == 0)) {
			float currentTouchX = event.getX(), currentTouchY = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				lastTouchX = currentTouchX;
				lastTouchY = currentTouchY;
				// A touch that lands while the Scroller is still moving is intercepted at once, so
				// it can catch the page mid-animation.
				dragging = scroller.isFinished() ? 0 : 1;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Distances are measured from the DOWN point, because lastTouch is not updated
				// here. With a touch slop of 16, a move of 20 px across and 5 px down starts a
				// drag, while 20 across and 25 down does not.
				int xDiff = (int) Math.abs(currentTouchX - lastTouchX), yDiff = (int) Math
						.abs(currentTouchY - lastTouchY);
				boolean xMoved = xDiff > touchSlop;
				boolean xyValid = yDiff < xDiff;
				if (xMoved && xyValid)
					dragging = 1;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				dragging = 0;
			}
			}
			return dragging != 0;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained lazily and recycled on UP or CANCEL, so each gesture starts with
		// a fresh one.
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		float currentTouchX = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastTouchX = currentTouchX;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// A positive xDiff means the finger moved left, so the content scrolls right. The left
			// clamp stops at scroll 0. The right clamp stops where the last child's right edge
			// meets the view's edge: three 480 px pages end at 1440, so at scroll 960 nothing is
			// left to scroll.
			int xDiff = (int) (lastTouchX - currentTouchX);
			lastTouchX = currentTouchX;
			if (xDiff < 0) {
				if (scrollPosition > 0)
					scrollBy(Math.max(-scrollPosition, xDiff), 0);
			} else if (xDiff > 0) {
				final int availableToScroll = getChildCount() - 1 >= 0 ? getChildAt(
						getChildCount() - 1).getRight()
						- scrollPosition - getWidth() : 0;
				if (availableToScroll > 0)
					scrollBy(Math.min(availableToScroll, xDiff), 0);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			final int xv = (int) velocityTracker.getXVelocity();
			// Velocity is in pixels per second, and a fling faster than 100 either way moves one
			// page. Otherwise the nearest page wins: with width 480 and scroll 250, (250 + 240) /
			// 480 gives page 1.
			if (xv > 100 && currentPage > 0)
				scrollToPage(currentPage - 1);
			else if (xv < -100 && currentPage < getChildCount() - 1)
				scrollToPage(currentPage + 1);
			else
				scrollToPage((scrollPosition + getWidth() / 2) / getWidth());
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			dragging = 0;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			scrollToPage((scrollPosition + getWidth() / 2) / getWidth());
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			dragging = 0;
		}
		// Keeps scrollPosition equal to the real offset after scrollBy, which the next MOVE's
		// clamps rely on.
		scrollPosition = getScrollX();
		return true;
	}

	/**
	 * Listeners are told before currentPage changes, and only if the page differs. The animation
	 * lasts two milliseconds per pixel, so 480 px takes 960 ms. The 0x100 message, carrying the
	 * old and new page in arg1 and arg2, is delayed by that duration.
	 */
	public final void scrollToPage(int newPage) {
		int oldPage = currentPage;
		if (pageChangeListener != null && oldPage != newPage)
			pageChangeListener.onPageChanged(newPage);
		if (screenChangeListener != null && oldPage != newPage)
			screenChangeListener.onScreenChange(oldPage, newPage);
		currentPage = newPage;
		int xDest = newPage * getWidth();
		int delta = xDest - scrollPosition;
		scroller.startScroll(scrollPosition, 0, delta, 0,
				(int) (Math.abs(delta) * 2.0));
		invalidate();
		Message msg = handler.obtainMessage(0x100, oldPage, newPage);
		handler.sendMessageDelayed(msg, scroller.getDuration());
	}

	/**
	 * Jumps straight to a page, stopping any running animation and notifying no listener.
	 */
	public final void setCurrentPage(int pageNo) {
		currentPage = pageNo;
		int xDest = pageNo * getWidth();
		scroller.forceFinished(true);
		scrollTo(xDest, 0);
		scrollPosition = xDest;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// Visible children are placed left to right at their measured widths, and GONE children
		// take no space.
		int left = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child
						.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each child is measured with the pager's own specs. The scroll is then reset to
			// currentPage times the new width, so the current page stays in view after a resize.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		scrollTo(currentPage * width, 0);
	}

	@Override
	public void computeScroll() {
		// While the Scroller is running, each frame copies its position into scrollPosition and
		// requests another redraw.
		if (scroller.computeScrollOffset()) {
			scrollPosition = scroller.getCurrX();
			scrollTo(scrollPosition, 0);
			postInvalidate();
		}
	}

	public final void setPageChangeListener(PageChangeListener l) {
		pageChangeListener = l;
	}

	public final void setScreenChangeListener(ScreenChangeListener l) {
		screenChangeListener = l;
	}

	public final void setScreenClickListener(ScreenChildListener l) {
		screenListener = l;
	}
}
