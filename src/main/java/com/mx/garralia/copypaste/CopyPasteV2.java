/*
 * Behaves exactly as CopyPasteV1 under a separate name and declares only a pass-through
 * constructor.
 */
package com.mx.garralia.copypaste;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;

public class CopyPasteV2 extends CopyPasteV1 {

	public CopyPasteV2(Context context, MxBrowserActivity activity, WebView webView) {
		super(context, activity, webView);
	}
}
