/*
 * JavaScript bridge for the next-page script. onReadNext hands the body, next-page URL and title
 * to the registered listener, unchecked and possibly empty, and drops them when no listener is
 * set. ReadModeActivity registers itself in onCreate and clears the listener in onDestroy.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mx.cyvonor.JsInterface;

public class JsObjReadNext extends JsInterface.LocalJsCode {

	private ReadNextListener mListener = null;

	public JsObjReadNext(String name, Context context) {
		super(name, context);
	}

	public void setReadNextListener(ReadNextListener listener) {
		mListener = listener;
	}

	@JavascriptInterface
	public void onReadNext(String body, String nextPageUrl, String title) {
		if (mListener != null) {
			mListener.onReadNext(body, nextPageUrl, title);
		}
	}

	public interface ReadNextListener {
		public void onReadNext(String body, String nextPageUrl, String title);
	}
}
