/*
 * A horizontally scrolling container with no visible scroll bar that tells one optional listener
 * after every draw pass.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的tab容器,TabPanel的左侧部分
 */
public class TabGroup extends HorizontalScrollView {

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/** told after each draw (garralia.TabPanel shades the edge while tabs lie beyond it) */
	public interface DrawListener {
		public void afterDraw();
	}

	private DrawListener drawListener;

	public final void setDrawListener(DrawListener listener) {
		drawListener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		// The listener runs after the scroll view has drawn itself and its children; with no
		// listener set, drawing is unchanged.
		super.draw(canvas);
		if (drawListener != null) {
			drawListener.afterDraw();
		}
	}
}
