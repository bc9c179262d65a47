package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesTest {

	@Test
	public void orientationChoiceReachesObserversAndSurvivesReload() {
		Context app = RuntimeEnvironment.getApplication();
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		prefs.init(app);
		final List<ScreenOrientation> seen = new ArrayList<ScreenOrientation>();
		// Records the orientation at each notification, so seen.size counts notifications.
		prefs.addObserver((o, arg) -> seen.add(((BrowserPreferences) o).screenOrientation));

		// what the orientation dialog does: store the choice, then reload the settings
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		sp.edit().putString("browser_screen_orientation_type", "landscape").commit();
		prefs.loadPreferences(sp);
		// The stored lower-case "landscape" maps to ScreenOrientation.Landscape.
		assertEquals(ScreenOrientation.Landscape, seen.get(0));

		prefs.putInt("brightness", 30);
		// Overwritten in memory so that load() has to read the stored choice back.
		prefs.screenOrientation = ScreenOrientation.Auto;
		prefs.load();
		assertEquals(ScreenOrientation.Landscape, prefs.screenOrientation);
		assertEquals(30, prefs.brightness);
		// Exactly two notifications in all across both reloads and putInt.
		assertEquals(2, seen.size());
	}
}
