/*
 * Searches the layout's content frame depth-first for the first visible WebView or AbsListView and
 * stores it, or null, in the layout's scrollableView.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

/** Finds the scrolling view (a web page or a list) shown in the content frame. */
final class ScrollToBottomCheck implements Runnable {
	final BrowserFrameLayout layout;

	ScrollToBottomCheck(BrowserFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		layout.scrollableView = find(layout.contentFrame);
	}

	private static View find(View view) {
		// A hidden or gone branch is skipped whole, so no view inside it is ever picked.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof WebView || view instanceof AbsListView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are tried in order; the first match ends the search.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
