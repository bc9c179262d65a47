/*
 * Sizes itself to the available width and to the height of the adapter's first item, and lays out
 * only the header view at the padded top-left corner. Adapter items are measured here but never
 * added or positioned.
 */
package com.mx.garralia.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MxDefaultGallery extends ViewGroup {

	private ViewGroup headerView;

	private BaseAdapter adapter;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// resolveSize with 0 takes the spec's size for exact and at-most specs, and 0 for
		// unspecified.
		int mDstWidth = resolveSize(0, widthMeasureSpec);
		// check the adapter is empty
		int childHeight = 0;
		// A null or empty adapter gives a height of 0.
		int count = (adapter == null) ? 0 : adapter.getCount();
		if (count > 0) {
			View v = adapter.getView(0, null, null);

			LayoutParams p = v.getLayoutParams();
			if (p == null) {

				p = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(p);
			}
			// Item 0 is created fresh and measured with unconstrained parent specs, so its height
			// comes from its own layout params or content.
			int childHeightSpec = getChildMeasureSpec(MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, p.height);
			int childWidthSpec = getChildMeasureSpec(MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, p.width);
			v.measure(childWidthSpec, childHeightSpec);

			childHeight = v.getMeasuredHeight();

		}
		if (headerView != null) {
			int hwidth = MeasureSpec.makeMeasureSpec(mDstWidth,
					MeasureSpec.EXACTLY);
			headerView.measure(hwidth, childHeight);

		}

		setMeasuredDimension(mDstWidth, childHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int curLeft = getPaddingLeft();
		int curTop = getPaddingTop();
		if (headerView != null) {
			headerView.layout(curLeft, curTop, curLeft
					+ headerView.getMeasuredWidth(), curTop
					+ headerView.getMeasuredHeight());

		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

	}

	protected MxDefaultGallery() {
		super(null);
	}

}
