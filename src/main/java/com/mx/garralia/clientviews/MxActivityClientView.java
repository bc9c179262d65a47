/*
 * Hosts a web view that loads a check-in page built from device settings instead of the requested
 * url. The constructor wires a progress chrome client and a web view client that handles links and
 * load errors. It also applies the browser preferences to the web view settings.
 */
package com.mx.garralia.clientviews;

import android.view.MotionEvent;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxWebView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActivity;

public class MxActivityClientView extends MxBrowserClientView {

	MxWebView webView;
	private static String checkinUrl = "http://checkin.example/browser2/checkin/checkin.php?country=%country%&imei=%imei%";

	public MxActivityClientView(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);
		webView = new MxWebView(activity);
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setWebViewClient(new MxActivityWebViewClient(this));
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		prefs.applyTo(webView.getSettings()).update(prefs, null);
		addView(webView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, the web view takes focus if it lacks it, before the event is
		// dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && webView != null && !webView.hasFocus())
		{
			webView.requestFocus();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void doLoadUrl(String url) {
		// The placeholders are filled in order, device id first and then country; the device id is
		// turned into text by concatenation.
		String realUrl = checkinUrl.replaceAll("%imei%", AppConfig.deviceId + "");
		realUrl = realUrl.replaceAll("%country%", AppConfig.country);

		// placeholders left unfilled are replaced by a full-width equals sign
		realUrl = realUrl.replaceAll("=%[\\w]+%", "＝");
		webView.loadUrl(realUrl);
	}

	@Override
	protected void onLoadFinish() {
	}

	@Override
	public void destory() {
		super.destory();
	}
}
