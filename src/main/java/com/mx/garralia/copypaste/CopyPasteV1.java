package com.mx.garralia.copypaste;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.calnovan.ReflectionUtils;

/**
 * Android before 4.3: the WebView selects by itself while shift is held and
 * copies the marked text to the clipboard when the finger is lifted.
 */
public class CopyPasteV1 extends CopyPaste {

	public CopyPasteV1(Context context, MxBrowserActivity activity, WebView webView) {
		super(context, activity, webView);
	}

	@Override
	public void startSelecting() {
		super.startSelecting();
		ReflectionUtils.callVoidMethod(WebView.class, webView, "emulateShiftHeld");
	}

	@Override
	public boolean handleTouch(MotionEvent ev, Context context) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			selecting = false;
		}
		return false;
	}
}
