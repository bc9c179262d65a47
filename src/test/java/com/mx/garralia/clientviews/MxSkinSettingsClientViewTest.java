package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MxSkinSettingsClientViewTest {

	/** A skin app: its manifest names itself in the MX_BROWSER_SKIN meta-data. */
	static PackageInfo installSkin(Application app, String pkg) {
		PackageInfo skin = new PackageInfo();
		skin.packageName = pkg;
		skin.versionName = "1.2";
		skin.applicationInfo = new android.content.pm.ApplicationInfo();
		skin.applicationInfo.packageName = skin.packageName;
		skin.applicationInfo.metaData = new Bundle();
		skin.applicationInfo.metaData.putString("MX_BROWSER_SKIN", skin.packageName);
		// The skin has to be installed before openSkins, because the list is built when the skin
		// view opens.
		shadowOf(app.getPackageManager()).installPackage(skin);
		return skin;
	}

	/** Starts the browser and runs the skin command (32832) of the menu. */
	static MxSkinSettingsClientView openSkins() {
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		// Idling runs the work that setup posted before the command is sent.
		ShadowLooper.idleMainLooper();
		a.handleDefaultCommand(32832, null);
		// A second idle lets the command's posted work finish, so the current client is the skin
		// view; otherwise the cast below throws ClassCastException.
		ShadowLooper.idleMainLooper();
		return (MxSkinSettingsClientView) a.getViewManager().getCurrentClient();
	}

	/**
	 * Rows are matched by the Skin tag on a freshly inflated row (convertView null). Returns -1
	 * when no row has the package, which the uninstall test relies on.
	 */
	static int position(MxSkinSettingsClientView v, String pkg) {
		for (int i = 0; i < v.skinAdapter.getCount(); i++)
			if (pkg.equals(((MxSkinSettingsClientView.Skin) v.skinAdapter.getView(i, null, v.skinListView).getTag()).mPackageName))
				return i;
		return -1;
	}

	@Test
	public void uninstalledSkinLeavesListAndDefaultSkinReturns() {
		Application app = RuntimeEnvironment.getApplication();
		installSkin(app, "com.example.skin.red");
		MxSkinSettingsClientView v = openSkins();
		int pos = position(v, "com.example.skin.red");
		View row = v.skinAdapter.getView(pos, null, v.skinListView);
		// The skin is applied first, so removing it must bring the default back to the app's own
		// package.
		v.skinListView.performItemClick(row, pos, 0);
		// performLongPress is not public on AbsListView, so it is called through reflection with
		// the row, its position and id 0.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, v.skinListView, "performLongPress",
				ClassParameter.from(View.class, row), ClassParameter.from(int.class, pos), ClassParameter.from(long.class, 0L));
		android.widget.ListView menu = (android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(com.mx.garralia.tablet.R.id.context_menu_grid_view);
		menu.performItemClick(null, 1, 1); // uninstall
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.skin.red", delete.getDataString());

		// Starting ACTION_DELETE only records the intent. The package removal and the
		// ACTION_PACKAGE_REMOVED broadcast are done here, so the view sees the skin gone.
		shadowOf(app.getPackageManager()).removePackage("com.example.skin.red");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.skin.red")));
		ShadowLooper.idleMainLooper();
		assertEquals(-1, position(v, "com.example.skin.red"));
		// With the chosen skin gone, the default falls back to the application's own package name.
		assertEquals(app.getPackageName(), app.getSharedPreferences("skin", 0).getString("default_skin_name", null));
	}

	@Test
	public void choosingTheDiySkinShowsItsPicture() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installSkin(app, "com.mx.garralia.skin.diy");
		MxSkinSettingsClientView v = openSkins();
		int pos = position(v, "com.mx.garralia.skin.diy");
		v.skinListView.performItemClick(v.skinAdapter.getView(pos, null, v.skinListView), pos, 0);
		assertTrue(com.mx.garralia.skin.skincenter.SkinPreferences.isDiySkinActive(app));
		assertTrue(com.mx.braretro.SkinManager.getInstance().isDiySkin());

		java.io.File pic = java.io.File.createTempFile("diy", ".png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(pic);
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picture path is stored after the DIY skin is chosen, and getDiyDrawable still finds
		// it, so the path is read when the drawable is asked for.
		app.getSharedPreferences("skin", 0).edit().putString("diy_skin_pic", pic.getPath()).commit();
		// A width of 4 comes from the 4x4 bitmap written above.
		assertEquals(4, com.mx.braretro.SkinManager.getInstance().getDiyDrawable().getIntrinsicWidth());
	}

	@Test
	public void listsInstalledSkinsAndAppliesOne() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo skin = installSkin(app, "com.example.skin.red");
		MxSkinSettingsClientView v = openSkins();

		int pos = position(v, skin.packageName);
		assertTrue("installed skin listed", pos >= 0);
		View row = v.skinAdapter.getView(pos, null, v.skinListView);
		// The version is shown with a "v" prefix: versionName "1.2" is displayed as "v1.2".
		assertEquals("v1.2", ((android.widget.TextView) row.findViewById(com.mx.garralia.tablet.R.id.skin_version)).getText().toString());

		v.skinListView.performItemClick(row, pos, 0);
		assertEquals(skin.packageName, app.getSharedPreferences("skin", 0).getString("default_skin_name", null));
		boolean sent = false;
		// Any broadcast with action skin_broadcast counts, whatever its position among the sent
		// intents.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent |= "skin_broadcast".equals(i.getAction());
		assertTrue("skin change broadcast", sent);
	}
}
