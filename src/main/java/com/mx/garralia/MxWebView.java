/*
 * Extends WebView to hide the built-in zoom buttons and to broadcast page-position intents while
 * scrolling. The zoom controller is fetched through reflection at construction, and if it cannot
 * be found the controls are left alone. When page-up or page-down is enabled, onScrollChanged
 * checks for the bottom and for the top 200 px and uses int and boolean latches so leaving each
 * area is announced once.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.BroadcastManager;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

public class MxWebView extends WebView {

	private int bottomReached = 0;
	private int topReached = 1;
	private boolean topPending = true;

	public MxWebView(Context context) {
		super(context);
		initZoomControls();
	}

	public MxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoomControls();
	}

	private void initZoomControls() {
		ZoomButtonsController controller = findZoomController();
		if (controller != null) {
			controller.setOnZoomListener(null);
			controller.getZoomControls().setVisibility(View.GONE);
			controller.getZoomControls().setEnabled(false);
		}
	}

	/**
	 * Failures are swallowed and yield null.
	 */
	private ZoomButtonsController findZoomController() {
		ZoomButtonsController controller = null;
		try {
			controller = (ZoomButtonsController) ReflectionUtils.invokeMethod(
					WebView.class, this, "getZoomButtonsController",
					new Class<?>[0], new Object[0]);
		} catch (ReflectException e) {
		} catch (Exception e) {
		}
		return controller;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (BrowserPreferences.getInstance().pageUpEnabled
				|| BrowserPreferences.getInstance().pageDownEnabled) {
			// Remaining scaled content below the view, e.g. content 1000 at scale 1.5 is 1500,
			// minus height 800 and scroll 700 gives 0, the bottom; the int cast also turns a
			// sub-pixel remainder into 0.
			int delta = (int) (getContentHeight() * getScale()
					- (getHeight() + getScrollY()));
			if (delta == 0) {
				Intent intent = new Intent(
						"com.mx.garralia.PAGE_UPDOWN_GOTOP");
				BroadcastManager.getInstance().broadcast(intent);
				bottomReached = 1;
			} else if (bottomReached == 1) {
				Intent intent = new Intent(
						"com.mx.garralia.PAGE_UPDOWN_NOTBOTTON");
				BroadcastManager.getInstance().broadcast(intent);
				bottomReached = 0;
			}

			// topPending lets the near-top intent fire once per entry, topReached lets the leaving
			// intent fire once per exit.
			int top = this.getScrollY();
			if (top < 200 && topPending) {
				Intent intent2 = new Intent(
						"com.mx.garralia.PAGE_UPDOWN_GOBOTTON");
				BroadcastManager.getInstance().broadcast(intent2);
				topReached = 1;
				topPending = false;
			}

			if (top >= 200 && topReached == 1) {
				Intent intent2 = new Intent(
						"com.mx.garralia.PAGE_UPDOWN_NOTTOP");
				BroadcastManager.getInstance().broadcast(intent2);
				topReached = 0;
				topPending = true;
			}
		}
	}

	public void setupZoomDetector() {

	}
}
