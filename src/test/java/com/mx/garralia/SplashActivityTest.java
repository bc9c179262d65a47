package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.garralia.tablet.R;
import com.mx.garralia.widget.SlidableScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void firstLaunchShowsGuidePagesThenTheBrowser() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the work the activity posted, so the guide is in place before the content is
		// inspected.
		ShadowLooper.idleMainLooper();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		View guide = content.getChildAt(0);
		assertTrue(guide instanceof SlidableScreen);
		// On a first launch nothing is started until the guide is finished.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Lifting a finger on the last guide page ends the guide.
		View lastPage = ((ViewGroup) guide).getChildAt(((ViewGroup) guide).getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// The down time and event time are both t. Only ACTION_UP at (10, 10) is sent, with no
		// ACTION_DOWN first.
		shadowOf(lastPage).getOnTouchListener().onTouch(lastPage,
				MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.mx.garralia.START_BROWSER", started.getAction());
		assertEquals(MxBrowserActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Once the guide is done, load_help_pic is stored false so later launches skip it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("load_help_pic", true));
	}

	@Test
	public void laterLaunchShowsSplashThenTheBrowser() {
		// commit writes at once, before the activity is built and reads the flag.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("load_help_pic", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView version = (TextView) splash.findViewById(R.id.version);
		// Read before idling, while the splash is still up; idling then starts the browser and
		// finishes the splash.
		assertEquals(AppConfig.getAppVersionName(splash), version.getText().toString());
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MxBrowserActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
