/*
 * JavaScript bridge for read-mode detection. The page script calls onReadModeDetected, which
 * passes the extracted body and next-page URL to the listener only when a listener is set and the
 * body is non-empty. The next-page URL is passed on unchecked and may be null.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mx.cyvonor.JsInterface;

public class JsObjReadDetect extends JsInterface.LocalJsCode {

	private ReadModeHost mListener = null;

	public JsObjReadDetect(String name, Context context) {
		super(name, context);
	}

	public void setReadModeDetectListener(ReadModeHost listener) {
		mListener = listener;
	}

	@JavascriptInterface
	public void onReadModeDetected(String body, String nextPageUrl) {
		if (mListener != null && body != null && body.length() > 0) {
			mListener.onReadingMode(body, nextPageUrl);
		}
	}
}
