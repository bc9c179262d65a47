/*
 * Code object through which script reports a next-page link. The trimmed link reaches the listener
 * only when it is non-empty and the current URL does not already start with it.
 */
package com.mx.cyvonor;

import android.content.Context;

import java.net.URLDecoder;

public class JsObjNextPage extends JsInterface.LocalJsCode {
	
	private NextPageListener mNextPageListener = null;

	public JsObjNextPage(String name, Context context) {
		super(name, context);
	}
	
	public void setNextPageListener(NextPageListener listener) {
		mNextPageListener = listener;
	}
	
	public void notifyFoundNextPage(String nextPageUrl, String currentUrl) {
		boolean isSameHost  = false;
		
		try {
			// Both URLs are decoded, and # is removed from the candidate. Example: current
			// a.com/list?p=2 with next a.com/list?p=2# matches, so nothing is reported. A bad
			// escape leaves the flag false.
			isSameHost = nextPageUrl != null && URLDecoder.decode(currentUrl).startsWith( URLDecoder.decode(nextPageUrl).replaceAll("#", "") );
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (mNextPageListener != null && nextPageUrl != null && nextPageUrl.length() > 0  && !isSameHost) {
			nextPageUrl = nextPageUrl.trim();
			mNextPageListener.onFoundNextPage(nextPageUrl);
		}
	}

	public interface NextPageListener {
		public void onFoundNextPage(String nextPageUrl);
	}
}
