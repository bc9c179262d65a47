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

@RunWith(RobolectricTestRunner.class)
public class MxSkinSettingsClientViewTest {

	@Test
	public void listsInstalledSkinsAndAppliesOne() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.example.skin.red";
		skin.versionName = "1.2";
		skin.applicationInfo = new android.content.pm.ApplicationInfo();
		skin.applicationInfo.packageName = skin.packageName;
		skin.applicationInfo.metaData = new Bundle();
		skin.applicationInfo.metaData.putString("MX_BROWSER_SKIN", skin.packageName);
		shadowOf(app.getPackageManager()).installPackage(skin);

		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		a.openUrl("mx://skin", true);
		ShadowLooper.idleMainLooper();
		MxSkinSettingsClientView v = (MxSkinSettingsClientView) a.getViewManager().getCurrentClient();

		int pos = -1;
		for (int i = 0; i < v.skinAdapter.getCount(); i++)
			if (skin.packageName.equals(((MxSkinSettingsClientView.Skin) v.skinAdapter.getView(i, null, v.skinListView).getTag()).mPackageName))
				pos = i;
		assertTrue("installed skin listed", pos >= 0);
		View row = v.skinAdapter.getView(pos, null, v.skinListView);
		assertEquals("v1.2", ((android.widget.TextView) row.findViewById(com.mx.garralia.tablet.R.id.skin_version)).getText().toString());

		v.skinListView.performItemClick(row, pos, 0);
		assertEquals(skin.packageName, app.getSharedPreferences("skin", 0).getString("default_skin_name", null));
		boolean sent = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent |= "skin_broadcast".equals(i.getAction());
		assertTrue("skin change broadcast", sent);
	}
}
