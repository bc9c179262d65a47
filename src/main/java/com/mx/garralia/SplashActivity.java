/*
 * Starts the app with either guide pages or a splash screen that shows the version, and records a
 * page view for whichever is shown. It then adds a SplashIdleHandler to the main message queue to
 * run when the queue goes idle. Tablet10 builds are locked to landscape and others to portrait. A
 * tablet10 build that finds a higher versionCode installed as com.mx.garralia hands off to that
 * package's SplashActivity and finishes. startBrowser opens MxBrowserActivity and finishes the
 * splash.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.garralia.widget.SlidableScreen;

public class SplashActivity extends Activity {
	SharedPreferences prefs = null;

	static void startBrowser(SplashActivity activity) {
		Intent intent = new Intent("com.mx.garralia.START_BROWSER");
		intent.setClass(activity, MxBrowserActivity.class);
		activity.startActivity(intent);
		// Finishing drops the splash from the back stack, so Back from the browser does not land
		// here.
		activity.finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Show the guide pages while the "load_help_pic" preference is set,
		 * otherwise the splash screen; an idle handler takes over afterwards.
		 */

		if (this.isTablet10()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The handoff returns before preferences or page tracking are touched.
		if (this.isTablet10() && this.hasNewerInstalledVersion()) {
			Intent intent = new Intent();
			intent.setClassName("com.mx.garralia",
					"com.mx.garralia.SplashActivity");
			this.startActivity(intent);
			this.finish();
			return;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so a fresh install sees the guide on non-tablet10 builds; tablet10
		// always gets the splash, yet the handler still receives this value.
		boolean isFirstLaunch = prefs.getBoolean("load_help_pic", true);

		PageViewTracker.getInstance();
		PageViewTracker.init(getApplicationContext());

		if (isFirstLaunch && !this.isTablet10()) {
			this.showGuideScreens();
			PageViewTracker.getInstance();
			PageViewTracker.trackPageView("view://feature_introduction");
		} else {
			setContentView(R.layout.splash);
			TextView version = (TextView) findViewById(R.id.version);
			version.setTextColor(Color.parseColor("#a1caff"));
			version.setText(AppConfig.getInstance().getAppVersionName(this));
			PageViewTracker.getInstance();
			PageViewTracker.trackPageView("view://splash");
		}

		SplashIdleHandler handler = new SplashIdleHandler(this, isFirstLaunch);
		Looper.myQueue().addIdleHandler(handler);
	}

	final boolean isTablet10() {
		return getString(R.string.device_type).equals("tablet10");
	}

	/**
	 * Compares the com.mx.garralia package's versionCode with this package's; if either is missing
	 * the exception is printed and false is returned, and when both are the same package the codes
	 * match and the answer is false.
	 */
	private boolean hasNewerInstalledVersion() {
		boolean hasNewer = false;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					"com.mx.garralia", 0);
			PackageInfo curPackageInfo = pm.getPackageInfo(this
					.getPackageName(), 0);
			if (packageInfo.versionCode > curPackageInfo.versionCode) {
				hasNewer = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return hasNewer;
		
	}

	/*
	 * Shows the guide pictures as slidable pages.
	 */
	private void showGuideScreens() {
		// Pages are added in array order.
		int[] ids = { R.drawable.guide01, R.drawable.guide02,
				R.drawable.guide03 };
		SlidableScreen screen = new SlidableScreen(this);
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(ids[i]);
			screen.addPage(iv);
			// Add the event to the last guide pic.
			if (i == ids.length - 1) {
				iv.setOnTouchListener(new SplashTouchListener(this));
			}
		}
		this.setContentView(screen);
	}

}
