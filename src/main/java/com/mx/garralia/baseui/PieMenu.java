package com.mx.garralia.baseui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The round menu of the full-screen mode: its items sit on a half circle around the bottom
 * centre of the screen.
 */
public class PieMenu extends FrameLayout {
	private ArrayList<PieItem> items = new ArrayList<PieItem>();
	private int radius;
	private boolean open;
	private PieMenuListener listener;
	private ViewTest touchListener;

	public PieMenu(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	public void setPieMenuListener(PieMenuListener listener) {
		this.listener = listener;
	}

	public void setOnPieMenuTouchListener(ViewTest listener) {
		touchListener = listener;
	}

	public void addItem(PieItem item) {
		items.add(item);
		addView(item.getView());
		item.getView().setVisibility(View.GONE);
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * opens the menu when closed, closes it when open
	 */
	public void show(boolean animate) {
		open = !open;
		if (open && listener != null) {
			listener.run();
		}
		setVisibility(open ? View.VISIBLE : View.GONE);
		float sweep = (float) Math.PI / items.size();
		for (int i = 0; i < items.size(); i++) {
			PieItem item = items.get(i);
			item.setGeometry(i * sweep, sweep, 0, radius);
			item.getView().setVisibility(open ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int cx = (right - left) / 2;
		int cy = bottom - top;
		for (PieItem item : items) {
			View v = item.getView();
			double angle = Math.PI - item.getStartAngle() - item.getSweep() / 2;
			int r = item.getOuterRadius() * 2 / 3;
			int x = cx + (int) (r * Math.cos(angle)) - v.getMeasuredWidth() / 2;
			int y = cy - (int) (r * Math.sin(angle)) - v.getMeasuredHeight() / 2;
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}

	/** the open pie takes the whole touch from its clickable items: it picks the item, and closes, on the release */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return open;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (open && event.getAction() == MotionEvent.ACTION_UP) {
			for (PieItem item : items) {
				View v = item.getView();
				if (event.getX() >= v.getLeft() && event.getX() < v.getRight()
						&& event.getY() >= v.getTop() && event.getY() < v.getBottom()) {
					if (touchListener != null && touchListener.test(v)) {
						show(false);
						return true;
					}
					show(false);
					v.performClick();
					return true;
				}
			}
			show(false);
		}
		return open;
	}
}
