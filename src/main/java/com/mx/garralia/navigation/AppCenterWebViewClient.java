package com.mx.garralia.navigation;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;
import com.mx.cyvonor.JsInterface;

final class AppCenterWebViewClient extends WebViewClient
{
	final MxAppCenterActivity activity;

	AppCenterWebViewClient(MxAppCenterActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		// Both snippets run on every finished load, including app center pages loaded in place,
		// because those are left to the WebView.
		JsInterface.getInstance().runJsCodeWithName(view, "applicationcenter");
		JsInterface.getInstance().runJsCodeWithName(view, "webviewinit");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load the URL itself, and only the app center branch
		// keeps it false.
		boolean handled = false;
		// App center links stay in this view, market links go to a store app, the rest open fullscreen
		if(MxAppCenterActivity.isAppCenterUrl(url))
		{
			this.activity.updateSection(url);
			StatisticsManager.getInstance();
			StatisticsManager.recordWebCount(6, this.activity.currentTitle);
		}
		else if(url.startsWith("market://"))
		{
			Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			// 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that accept implicit
			// VIEW intents are counted; when none exist the user gets a short toast instead of a
			// failing startActivity.
			if(this.activity.getPackageManager().queryIntentActivities(marketIntent, 65536).size() == 0)
			{
				Toast.makeText(this.activity, this.activity.getString(R.string.no_market_app), 0).show();
			}
			else
			{
				this.activity.startActivity(marketIntent);
			}
			handled = true;
		}
		else
		{
			Intent fullscreenIntent = new Intent(this.activity, MxFullscreenWebView4AppCenter.class);
			fullscreenIntent.putExtra("currentUrl", url);
			this.activity.startActivity(fullscreenIntent);
			handled = true;
		}
		return handled;
	}
}
