/*
 * Lays children out left to right and wraps them onto new rows, stopping after maxRows rows.
 * onMeasure sums child widths and margins against the screen width, which it reads from
 * BrowserUtils.getScreenSize on each pass, to count rows and add up their heights. onLayout
 * repeats the same walk against the view's right edge and places each child below the last placed
 * child when it wraps. Children beyond the row limit get no layout call in that pass.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.net.BrowserUtils;
import com.mx.calnovan.Logger;

class AutoLayoutLinearLayout extends LinearLayout {
	private String tag = AutoLayoutLinearLayout.class.getName();

	/**
	 * Static, so all instances share it; each onMeasure refreshes it before it is used as the wrap
	 * limit and as the measured width.
	 */
	private static int screenWidth = 0;

	

	public AutoLayoutLinearLayout(Context context) {
		super(context);
	}

	public AutoLayoutLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLayoutLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Measuring breaks out once rows reaches this count, and onLayout returns once lines reaches
	 * it.
	 */
	private int maxRows = 2;
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = getPaddingLeft();
		int height = 0;
		int allHeight = 0;
		int childCount = getChildCount();
		screenWidth = BrowserUtils.getScreenSize(
				getContext()).x;

		int rows = 0;
		int notLineNumber = 0;
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			measureChildWithMargins(v, widthMeasureSpec, -1, heightMeasureSpec,
					-1);
			LayoutParams layoutParams = (LayoutParams) v
					.getLayoutParams();
			width = width + layoutParams.leftMargin + v.getMeasuredWidth();

			// height is not reset per row: it keeps the tallest child height seen so far, across
			// all rows, plus that child's top margin.
			if (height < v.getMeasuredHeight()) {
				height = v.getMeasuredHeight() + layoutParams.topMargin;
			}

			// Example: screen 1080, no padding or margins, children 400 wide: after the third
			// child width is 1200 >= 1080, so rows becomes 1 and width restarts at 400 for that
			// child.
			if (width >= screenWidth) {

				rows++;
				width = getPaddingLeft() + layoutParams.leftMargin + v.getMeasuredWidth();
				allHeight += height;
			} else if (rows == 0) {
				// Counts children that fit on the first row before any wrap happens.
				notLineNumber++;
			}
			width = width + layoutParams.rightMargin;
			if (rows == maxRows) {
				break;
			}

		}

		// Adds the last, partly filled row. When every child fit on the first row, notLineNumber
		// equals childCount and this is skipped, so the fallback below supplies that single row's
		// height.
		if (rows != maxRows && childCount - notLineNumber >= 1) {
			allHeight += height;
		}

		if (allHeight == 0) {
			allHeight = height;
		}

		String measureMessage = "Hotword.onMeasure widthMeasureSpec="
				+ widthMeasureSpec + ",heightMeasureSpec="
				+ heightMeasureSpec + ",heightMode=" + (heightMode)
				+ ",height="
				+ MeasureSpec.getSize(widthMeasureSpec) + ",allHeight="
				+ allHeight;
		Logger.trace();


		// Width is the screen width whatever the spec says; height is 0 with no rows, otherwise
		// the summed row heights plus vertical padding.
		setMeasuredDimension(screenWidth, allHeight == 0?0:allHeight + getPaddingTop()
				+ getPaddingBottom());
	}



	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.trace();
		int top = 0;
		int bottom = 0;
		// top of the current row and bottom of the last placed child
		int rowTop = 0;
		int lastBottom = 0;
		int right = getPaddingLeft();
		int left = right;
		int layout_right = MeasureSpec.getSize(getRight());
		int margin_left = 0;
		int margin_top = 0;
		int lines = 0;
		for (int i = 0; i < getChildCount(); i++) {

			View v = getChildAt(i);
			int childWidth = v.getMeasuredWidth();
			int childHeight = v.getMeasuredHeight();

			LayoutParams layoutParams = (LayoutParams) v
					.getLayoutParams();

			// margin_left holds the previous child's right margin and margin_top holds its bottom
			// margin, so gaps combine both neighbours' margins.
			left = right + margin_left + layoutParams.leftMargin;
			top = rowTop + margin_top + layoutParams.topMargin;

			right = left + childWidth;
			bottom = top + childHeight;
			margin_left = layoutParams.rightMargin;
			margin_top = layoutParams.bottomMargin;

			if (right >= layout_right) {
				// the child does not fit: retry it on a new row below the last placed child
				right = getPaddingLeft();
				rowTop = lastBottom;
				// Decrementing i makes the next pass retry the same child at the start of the new
				// row; when lines reaches maxRows, layout returns and the remaining children are
				// not laid out in this pass.
				i--;
				lines++;
				if (lines == maxRows) {
					return;
				}
				continue;
			}

			if (lines == maxRows) {
				return;
			}
			v.layout(left, top, right, bottom);
			String childMessage = "Hotword.newlayout l=" + left + ",t=" + top + ",r="
					+ right + ",b=" + bottom + ",margin_left=" + layoutParams.leftMargin
					+ ",layout.r=" + getRight() + ",layout.b=" + getBottom()
					+ ",height=" + getMeasuredHeight() + ",b=" + b;
			Logger.trace();
			// The next row starts at this child's bottom, not at the bottom of the tallest child
			// in the row.
			lastBottom = bottom;
		}

	}
}
