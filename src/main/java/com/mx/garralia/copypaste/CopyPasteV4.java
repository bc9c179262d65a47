/*
 * Behaves exactly as CopyPasteV1 under a separate name and declares only a pass-through
 * constructor.
 */
package com.mx.garralia.copypaste;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;

public class CopyPasteV4 extends CopyPasteV1 {

	public CopyPasteV4(Context context, MxBrowserActivity activity, WebView webView) {
		super(context, activity, webView);
	}
}
