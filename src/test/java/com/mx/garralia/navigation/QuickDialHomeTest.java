package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mx.braretro.BroadcastManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.clientviews.MxNavigationClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.quickdial.MxQuickDialClientView;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickDialHomeTest {

	ActivityController<MxBrowserActivity> controller;
	MxBrowserActivity activity;
	MxHomeView home;

	@Before
	public void startBrowserWithAStoredDial() {
		controller = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER"));
		activity = controller.setup().get();
		ShadowLooper.idleMainLooper();
		home = (MxHomeView) activity.getViewManager().getCurrentClient();
		QuickDialDao.addQuickDial(activity, "Example", "http://example.com/");
		BroadcastManager.getInstance().broadcast(new Intent("com.mx.garralia.user.database.changed"));
		ShadowLooper.idleMainLooper();
	}

	private int positionOf(String url) {
		for (int i = 0; i < home.adapter.getCount() - 1; i++) {
			if (url.equals(home.getItemUrl(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void homeShowsStoredDialsThenTheAddTile() {
		ListAdapter adapter = home.gridView.getAdapter();
		int pos = positionOf("http://example.com/");
		assertTrue(pos >= 0);
		MxHomeView.QuickDialItemView tile = (MxHomeView.QuickDialItemView) adapter.getView(pos, null, home.gridView);
		assertEquals("Example", tile.titleView.getText().toString());
		MxHomeView.QuickDialItemView last = (MxHomeView.QuickDialItemView) adapter.getView(adapter.getCount() - 1, null, home.gridView);
		assertEquals(activity.getString(R.string.bp_add_item), last.titleView.getText().toString());
	}

	@Test
	public void tapTileOpensSiteAndLastTileOpensAddScreen() {
		int pos = positionOf("http://example.com/");
		View tile = home.adapter.getView(pos, null, home.gridView);
		home.gridView.performItemClick(tile, pos, pos);
		// the browser is singleTask: the system hands the open intent back to it
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		assertEquals("http://example.com/", ((MxBrowserClientView) activity.getViewManager().getCurrentClient()).getUrl());

		int last = home.adapter.getCount() - 1;
		home.gridView.performItemClick(home.adapter.getView(last, null, home.gridView), last, last);
		assertEquals(MxAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void popupDeleteRemovesTheTile() {
		int pos = positionOf("http://example.com/");
		home.gridView.popupProvider.setPosition(pos);
		home.gridView.popupWindow.getContentView().findViewById(R.id.btn_quickdial_del).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(QuickDialDao.existsUrl("http://example.com/"));
		assertEquals(-1, positionOf("http://example.com/"));
	}

	@Test
	public void popupEditOpensEditorWithTheTile() {
		int pos = positionOf("http://example.com/");
		home.gridView.popupProvider.setPosition(pos);
		home.gridView.popupWindow.getContentView().findViewById(R.id.btn_quickdial_edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.mx.quickdial.EDIT_QUICKDIAL", edit.getAction());
		assertEquals("http://example.com/", edit.getStringExtra("url"));
		assertEquals("Example", edit.getStringExtra("title"));
	}

	@Test
	public void quickDialUrlOpensThePhoneQuickDialPage() {
		Intent open = new Intent("com.mx.garralia.OPEN_CURRENT", Uri.parse("mx://qd"));
		open.putExtra("appid", "com.mx.garralia.local");
		controller.newIntent(open);
		ShadowLooper.idleMainLooper();
		MxBrowserClientView page = (MxBrowserClientView) activity.getViewManager().getCurrentClient();
		assertTrue(page instanceof MxQuickDialClientView);
		assertEquals(activity.getString(R.string.view_title_blankpage), page.getTitle());
	}

	@Test
	public void navUrlShowsTheChannelsOfTheNavigationResource() throws Exception {
		File nav = new File(activity.getFilesDir(), "navigation.xml");
		FileWriter w = new FileWriter(nav);
		w.write("<navigation><channel name=\"News sites\"><item name=\"Example\" url=\"http://example.com/\"/></channel></navigation>");
		w.close();
		BrowserPreferences.getInstance().putString("res.navigation", nav.getPath());
		Intent open = new Intent("com.mx.garralia.OPEN_CURRENT", Uri.parse("mx://nav"));
		open.putExtra("appid", "com.mx.garralia.local");
		controller.newIntent(open);
		ShadowLooper.idleMainLooper();
		View page = (View) activity.getViewManager().getCurrentClient();
		assertTrue(page instanceof MxNavigationClientView);
		assertTrue(shows(page, "News sites"));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
