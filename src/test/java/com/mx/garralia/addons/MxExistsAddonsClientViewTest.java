package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MxExistsAddonsClientViewTest {

	private static AddonViewHolder row(MxExistsAddonsClientView v, int pos) {
		return (AddonViewHolder) v.adapter.getView(pos, null, v.gridView).getTag();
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

		v.gridView.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.mx.intent.action.PLUGIN", open.getAction());
		assertTrue(open.hasCategory("com.mx.intent.category.MAIN"));

		row(v, 0).actionButton.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(AddonRegistry.getInstance().findAddon("com.example.addon").isEnabled());
		assertEquals(View.VISIBLE, row(v, 0).menuButton.getVisibility());
		row(v, 0).menuButton.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AddonRegistry.getInstance().findAddon("com.example.addon").isEnabled());

		row(v, 0).settingsButton.performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.addon", delete.getDataString());

		v.adapter.getView(1, null, v.gridView).performClick();
		assertEquals("mx://addons/market", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
