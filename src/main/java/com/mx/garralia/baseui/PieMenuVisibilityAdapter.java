/*
 * Refreshes pie item states from the current browser view when the pie menu calls run. Back and
 * forward are enabled and dimmed according to history, and the multi-window item shows how many
 * views are open.
 */
package com.mx.garralia.baseui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.BrowserView;
import com.mx.garralia.tablet.R;

final class PieMenuVisibilityAdapter implements PieMenuListener {
	final FullScreenPanel controller;
	
	PieMenuVisibilityAdapter(FullScreenPanel controller2) {
		controller = controller2;
	}

	@Override
	public final void run() {
		BrowserView view = (BrowserView)controller.activity.getViewManager().getCurrentView();
		if (view != null) {
			if (controller.backItem != null) {
				// Disabled items are drawn at alpha 100 out of 255; enabled ones are fully opaque.
				controller.backItem.setEnabled(view.canGoBack());
				((ImageView)controller.backItem.getView()).setAlpha(view.canGoBack() ? 255 : 100);
			}
			if (controller.forwardItem != null) {
				ImageView forwardImage = (ImageView)controller.forwardItem.getView();
				// When an unviewed page follows in history, forward stays enabled with the
				// prereader icon even if canForward is false.
				if (controller.shouldShowPrereader()) {
					controller.forwardItem.setEnabled(true);
					forwardImage.setAlpha(255);
					forwardImage.setImageResource(R.drawable.tb_btn_prereader_forward);
				} else {
					controller.forwardItem.setEnabled(view.canForward());
					forwardImage.setImageResource(R.drawable.tb_btn_forward);
					forwardImage.setAlpha(view.canForward() ? 255 : 100);
				}
			}
		}

		if (controller.multiWindowItem != null) {
			int windowCount = controller.activity.getViewManager().getViewCount();
			ViewGroup viewHolder = (ViewGroup)controller.multiWindowItem.getView();
			ImageView upArrowImage = (ImageView)viewHolder.findViewById(1);
			TextView numberText = (TextView)viewHolder.findViewById(2);
			// Zero views leave the counter blank rather than showing 0; for example, 3 views show
			// "3".
			String windowCountText = (windowCount == 0) ? "" : (windowCount + "");
			numberText.setText(windowCountText);
			numberText.setTextColor(Color.parseColor("#e6e6e2"));
			upArrowImage.setImageResource(R.drawable.piemenu_multi_windows_upward_normal);
		}
	}
}
