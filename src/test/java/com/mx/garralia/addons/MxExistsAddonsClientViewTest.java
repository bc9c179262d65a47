package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.download.DownloadStatus;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MxExistsAddonsClientViewTest {

	private static AddonViewHolder row(MxExistsAddonsClientView v, int pos) {
		// A null convertView builds a fresh row each call. Its tag is the holder whose views the
		// clicks go to.
		return (AddonViewHolder) v.adapter.getView(pos, null, v.gridView).getTag();
	}

	/** The browser with the add-on list resource (the server's addons.xml, saved by ResourceManager) naming com.example.addon v4. */
	private static MxBrowserActivity startWithAddonsResource() throws Exception {
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		// The "res.addons" preference names this file as the add-on list. It is set after start,
		// and the lists read it when opened.
		File f = File.createTempFile("addons", ".xml");
		FileWriter w = new FileWriter(f);
		// vcode 4 is above the version 3 that installPlugin installs.
		w.write("<addons><addon id=\"1\" name=\"Example\" pkg=\"com.example.addon\" vname=\"4.0\" vcode=\"4\" support_from=\"0\""
				+ " support_sdk=\"0\" download_url=\"http://127.0.0.1/example.apk\" detail_url=\"http://127.0.0.1/example\"/></addons>");
		w.close();
		BrowserPreferences.getInstance().putString("res.addons", f.getPath());
		return a;
	}

	/**
	 * Waits up to about 5 s, idling each round so the list filled by the worker reaches the view.
	 */
	private static void waitFor(java.util.List<?> list) throws InterruptedException {
		for (int i = 0; i < 100 && list.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void marketListsServerAddonsAndOpensMarketForOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With a market app present, choosing an add-on opens its market details page.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(market);
		MxBrowserActivity a = startWithAddonsResource();
		a.openUrl("mx://addons/market", true);
		ShadowLooper.idleMainLooper();
		MxAddonsListClientView v = (MxAddonsListClientView) a.getViewManager().getCurrentClient();
		waitFor(v.products);

		assertEquals(1, v.adapter.getCount());
		AddonListItemView row = (AddonListItemView) v.adapter.getView(0, null, v.appList);
		assertEquals("Example", row.nameView.getText().toString());
		v.appList.performItemClick(row, 0, 0);
		assertEquals("market://details?id=com.example.addon", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void installedAddonWithNewerServerVersionOffersUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AddonRegistryTest.installPlugin(app, "com.example.addon", "com.example.addon.MainActivity"); // v3
		MxBrowserActivity a = startWithAddonsResource();
		a.openUrl("mx://addons/installed", true);
		ShadowLooper.idleMainLooper();
		MxExistsAddonsClientView v = (MxExistsAddonsClientView) a.getViewManager().getCurrentClient();
		waitFor(v.products);

		// The visible icon marks a newer version on the server.
		assertEquals(View.VISIBLE, row(v, 0).iconView.getVisibility());
		row(v, 0).statusIcon.performClick();
		Intent bar = null;
		// The last MX_MESSAGE_BAR broadcast is kept.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.mx.garralia.MX_MESSAGE_BAR".equals(i.getAction()))
				bar = i;
		assertEquals("http://127.0.0.1/example.apk", bar.getStringExtra("url"));
		// the bar shows over the page; its button downloads the new version
		ShadowLooper.idleMainLooper();
		assertTrue(((TextView) a.findViewById(R.id.message_box_text)).getText().toString().startsWith("Example 4.0"));
		a.findViewById(R.id.message_box_action).performClick();
		ShadowLooper.idleMainLooper();
		// The download is recorded in the DownloadStatus provider; the last row is the newest.
		Cursor c = app.getContentResolver().query(DownloadStatus.CONTENT_URI, new String[] { "uri" }, null, null, null);
		assertTrue(c.moveToLast());
		assertEquals("http://127.0.0.1/example.apk", c.getString(0));
		c.close();
	}

	@Test
	public void installedAddonsListOpensDisablesEnablesAndUninstalls() {
		Application app = RuntimeEnvironment.getApplication();
		AddonRegistryTest.installPlugin(app, "com.example.addon", "com.example.addon.MainActivity");
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		a.openUrl("mx://addons/installed", true);
		ShadowLooper.idleMainLooper();
		MxExistsAddonsClientView v = (MxExistsAddonsClientView) a.getViewManager().getCurrentClient();

		assertEquals(2, v.adapter.getCount()); // the add-on, then the market row
		assertEquals("com.example.addon", row(v, 0).descriptionView.getText().toString());
		assertEquals(View.VISIBLE, row(v, 0).actionButton.getVisibility());

		// A null view is passed; the click is handled by position.
		v.gridView.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.mx.intent.action.PLUGIN", open.getAction());
		assertTrue(open.hasCategory("com.mx.intent.category.MAIN"));

		// The action button disables the add-on. The menu button then shows and enables it again.
		row(v, 0).actionButton.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(AddonRegistry.getInstance().findAddon("com.example.addon").isEnabled());
		assertEquals(View.VISIBLE, row(v, 0).menuButton.getVisibility());
		row(v, 0).menuButton.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AddonRegistry.getInstance().findAddon("com.example.addon").isEnabled());

		// The settings button asks the system to uninstall the package.
		row(v, 0).settingsButton.performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.addon", delete.getDataString());

		// Row 1, the market row, opens the market list.
		v.adapter.getView(1, null, v.gridView).performClick();
		assertEquals("mx://addons/market", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
