package com.mx.garralia.statistics;

import android.app.Activity;
import android.content.Context;

/**
 * Page-view tracking in the shape of Google Analytics v2's EasyTracker (that SDK is not served):
 * keeps the screens started and the views tracked on this device; nothing is sent.
 */
public final class PageViewTracker {
	private static PageViewTracker instance;
	static Context context;
	static int startedActivities;
	static String lastView;

	public static PageViewTracker getInstance() {
		if (instance == null) {
			instance = new PageViewTracker();
		}
		return instance;
	}

	public static void init() {
		getInstance();
	}

	public static void init(Context ctx) {
		getInstance();
		context = ctx;
	}

	public static void onActivityStart(Activity activity) {
		init(activity.getApplicationContext());
		startedActivities++;
	}

	public static void onActivityStop(Activity activity) {
		if (startedActivities > 0) {
			startedActivities--;
		}
	}

	public static void startTracking(Activity activity) {
		onActivityStart(activity);
	}

	public static void stopTracking(Activity activity) {
		onActivityStop(activity);
	}

	public static void trackView(String view) {
		lastView = view;
	}

	public static void onPageView(String view) {
		trackView(view);
	}

	public static void trackPage(String view) {
		trackView(view);
	}

	public static void trackPageView(String view) {
		trackView(view);
	}
}
