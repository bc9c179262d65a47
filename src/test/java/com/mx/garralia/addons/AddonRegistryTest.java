package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mx.garralia.MainMenuJobsTest;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddonRegistryTest {

	/** An add-on app declaring com.mx.intent.action.PLUGIN with the MAIN and M_MENU categories. */
	static void installPlugin(Application app, String pkg, String cls) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		// Version 3, so a server list naming version 4 offers an update.
		pi.versionCode = 3;
		pi.applicationInfo = ai;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// The activity is registered before the filter is attached to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
		IntentFilter filter = new IntentFilter("com.mx.intent.action.PLUGIN");
		filter.addCategory("com.mx.intent.category.MAIN");
		filter.addCategory("com.mx.intent.category.M_MENU");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
	}

	@Test
	public void browserStartFindsPluginAppAndRunsItsMainView() {
		Application app = RuntimeEnvironment.getApplication();
		installPlugin(app, "com.example.addon", "com.example.addon.MainActivity");
		// The registry is filled while the browser starts.
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();

		Addon addon = AddonRegistry.getInstance().findAddon("com.example.addon");
		assertNotNull(addon);
		// The one entry comes from the M_MENU category of the add-on's filter.
		assertEquals(1, AddonRegistry.getInstance().getEntriesByType("m_menu").size());
		AddonExPoint main = AddonHelper.findMainView("com.example.addon");
		assertNotNull(main);

		main.execute(activity, null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.mx.intent.action.PLUGIN", started.getAction());
		assertTrue(started.hasCategory("com.mx.intent.category.MAIN"));
		assertEquals(new ComponentName("com.example.addon", "com.example.addon.MainActivity"), started.getComponent());
	}

	@Test
	public void disabledAddonOffersNoExtensionPoints() {
		Application app = RuntimeEnvironment.getApplication();
		installPlugin(app, "com.example.addon", "com.example.addon.MainActivity");
		Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup();

		// Disabling takes the entries out at once; enabling puts them back.
		AddonPackageMonitor.getInstance().setAddonEnabled("com.example.addon", false);
		assertEquals(0, AddonRegistry.getInstance().getEntriesByType("m_menu").size());
		AddonPackageMonitor.getInstance().setAddonEnabled("com.example.addon", true);
		assertEquals(1, AddonRegistry.getInstance().getEntriesByType("m_menu").size());
	}

	@Test
	public void mainMenuListsTheAddonsMainMenuEntryAndRunsIt() {
		Application app = RuntimeEnvironment.getApplication();
		installPlugin(app, "com.example.addon", "com.example.addon.MainActivity");
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		((ViewGroup) activity.findViewById(R.id.mx_tool_bar)).getChildAt(4).performClick(); // the main menu
		// Menu items are matched to registry entries by the entry's hashCode.
		int entry = AddonRegistry.getInstance().getEntriesByType("m_menu").get(0).hashCode();
		MainMenuJobsTest.choose(MainMenuJobsTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), GridView.class), entry);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.mx.intent.action.PLUGIN", started.getAction());
		assertTrue(started.hasCategory("com.mx.intent.category.M_MENU"));
		// The plugin is started with the url of the page shown at start.
		assertEquals("mx://home", started.getStringExtra("url"));
	}

	@Test
	public void aPluginServiceIsFoundAtStartAndItsMainMenuEntryStartsIt() {
		Application app = RuntimeEnvironment.getApplication();
		installPlugin(app, "com.example.addon", "com.example.addon.MainActivity");
		ComponentName service = new ComponentName("com.example.addon", "com.example.addon.MenuService");
		// This service declares only M_MENU, so it adds a menu entry but no main view.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		IntentFilter filter = new IntentFilter("com.mx.intent.action.PLUGIN");
		filter.addCategory("com.mx.intent.category.M_MENU");
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, filter);
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		((ViewGroup) activity.findViewById(R.id.mx_tool_bar)).getChildAt(4).performClick(); // the main menu
		for (AddonExPoint entry : AddonRegistry.getInstance().getEntriesByType("m_menu"))
			if (((IntentComponentEntry) entry).componentType == 2) // the service's entry, beside the activity's
				MainMenuJobsTest.choose(MainMenuJobsTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), GridView.class), entry.hashCode());
		assertEquals(service, shadowOf(activity).getNextStartedService().getComponent());
	}
}
