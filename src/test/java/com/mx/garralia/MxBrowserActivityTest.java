package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.braretro.MxToolBar;
import com.mx.garralia.tablet.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MxBrowserActivityTest {

	/**
	 * Kept so a test can deliver a new intent to the same running activity.
	 */
	private ActivityController<MxBrowserActivity> controller;

	private MxBrowserActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup();
		// Work posted during start-up runs before the test looks at the screen.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private MxBrowserActivity start() {
		return start(new Intent("com.mx.garralia.START_BROWSER"));
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static MxBrowserClientView current(MxBrowserActivity a) {
		return (MxBrowserClientView) a.getViewManager().getCurrentClient();
	}

	private static String loaded(MxBrowserActivity a) {
		WebView web = find(current(a), WebView.class);
		// The url last handed to the WebView, which can differ from what the client view reports
		// as its url.
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void launchShowsHomeTabAddressBarAndToolbar() {
		MxBrowserActivity a = start();
		assertEquals(1, a.tabPanel.getTabCount());
		assertEquals(MxURIDefine.HOME_URL, current(a).getUrl());
		assertTrue(a.getSearchComponentView().isShown());
		MxToolBar toolbar = (MxToolBar) a.findViewById(R.id.mx_tool_bar);
		// Five buttons; the tests rely on child 0 going back and child 1 going forward.
		assertEquals(5, toolbar.getChildCount());
	}

	@Test
	public void typedAddressIsFixedUpAndLoaded() {
		MxBrowserActivity a = start();
		EditText editor = find(a.getSearchComponentView(), EditText.class);
		editor.setText("example.com");
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		assertEquals("http://example.com", loaded(a));

		// Empty input loads nothing and opens no tab; it only shows the empty-address toast.
		editor.setText("");
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, a.tabPanel.getTabCount());
		assertEquals("http://example.com", loaded(a));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.address_panel_error_empty)));
	}

	@Test
	public void backForwardRefreshAndHome() {
		MxBrowserActivity a = start();
		a.openUrl("http://one.example/", false);
		WebView web = find(current(a), WebView.class);
		MxToolBar toolbar = (MxToolBar) a.findViewById(R.id.mx_tool_bar);
		EditText address = find(a.getSearchComponentView(), EditText.class);
		toolbar.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MxURIDefine.HOME_URL, current(a).getUrl());
		assertEquals(MxURIDefine.HOME_URL, address.getText().toString());
		toolbar.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		// Going forward must bring back the same WebView, not build a new one.
		assertEquals(web, find(current(a), WebView.class));
		assertEquals("http://one.example/", current(a).getUrl());
		assertEquals("http://one.example/", address.getText().toString());
		a.handleCommand(32786, null);
		// Command 32786 reloads the current page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		a.handleCommand(32788, null);
		assertEquals(MxURIDefine.HOME_URL, current(a).getUrl());
	}

	@Test
	public void startShowsTheLinkGuideTipOnce() {
		// The record of shown guides is cleared so the tip appears on this start whatever earlier
		// tests showed.
		UserGuideManager.resetShownGuides();
		MxBrowserActivity a = start();
		View tip = ShadowToast.getLatestToast().getView();
		assertEquals(a.getString(R.string.press_and_links_tip),
				((TextView) tip.findViewById(R.id.user_guide_pre_tip)).getText().toString());
		int shown = ShadowToast.shownToastCount();
		// Asking for the guide again adds no toast: it is shown once only.
		UserGuideManager.getInstance().showGuide(131072);
		assertEquals(shown, ShadowToast.shownToastCount());
	}


	@Test
	public void tabsNewSwitchWindowsCloseAndUndoClose() {
		MxBrowserActivity a = start();
		// The new tab is selected, so openUrl loads into it: two tabs, the second selected.
		a.handleCommand(32798, null);
		a.openUrl("http://c.example/", false);
		assertEquals(2, a.tabPanel.getTabCount());
		assertEquals(1, a.tabPanel.getSelectedIndex());
		a.tabPanel.selectTab(0);
		assertEquals(MxURIDefine.HOME_URL, current(a).getUrl());
		// Command 32866 toggles the window panel: first shows it, then hides it.
		a.handleCommand(32866, null);
		assertTrue(a.multiWindowPanel.isShowing());
		a.handleCommand(32866, null);
		assertFalse(a.multiWindowPanel.isShowing());
		a.tabPanel.selectTab(1);
		// Closing the selected tab leaves one tab and one view group; 32799 then brings it back
		// with its url.
		a.handleCommand(32797, null);
		assertEquals(1, a.tabPanel.getTabCount());
		assertEquals(1, a.getViewManager().getGroupCount());
		a.handleCommand(32799, null);
		assertEquals(2, a.tabPanel.getTabCount());
		assertEquals("http://c.example/", current(a).getUrl());
	}

	@Test
	public void mainMenuOpensAndItsItemsSendCommands() {
		MxBrowserActivity a = start();
		a.handleCommand(32816, null);
		assertTrue(a.mainMenu.isShowing());
		// onIndexChanged takes the same command ids as handleCommand.
		a.onIndexChanged(32795);
		assertTrue(a.isFullScreenMode());
		// The same command toggles the menu, so a second send closes it.
		a.handleCommand(32816, null);
		assertFalse(a.mainMenu.isShowing());
		a.handleCommand(32816, null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.main_menu_download).performClick();
		assertEquals(com.mx.garralia.download.DownloadActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onIndexChanged(32812);
		assertEquals(com.mx.garralia.account.AccountActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesMenuSharesThePageAndFunctionMenuOpens() {
		MxBrowserActivity a = start();
		a.openUrl("http://fav.example/", false);
		a.handleCommand(32816, null);
		// Reuses the item lookup by command id so this test does not depend on the grid order.
		MainMenuJobsTest.choose(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				android.widget.GridView.class), R.id.m_menu_favourites);
		assertTrue(a.favouriteMenu.isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.fav_menu_share_to).performClick();
		// Sharing closes the favourites menu before the chooser starts.
		assertFalse(a.favouriteMenu.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The chooser carries the SEND intent inside EXTRA_INTENT; the page url is its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://fav.example/", send.getStringExtra(Intent.EXTRA_TEXT));

		a.handleCommand(32871, null);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Command 32871 must show a new popup, not the favourites one again.
		assertTrue(popup != shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void voiceSearchStartsTheRecogniserAndSearchesWhatWasSaidInATab() {
		MxBrowserActivity a = start();
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "voice.example";
		recogniser.activityInfo.name = "voice.example.Recogniser";
		// With a recogniser installed, the address bar's menu button starts voice input instead of
		// the function menu.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(speech, recogniser);
		a.findViewById(R.id.address_panel_menu).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

		ArrayList<String> heard = new ArrayList<String>();
		heard.add("weather today");
		// The result returns through onActivityResult, as if the recogniser had finished.
		shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		ShadowLooper.idleMainLooper();
		// What was heard opens in a new tab as a search with the current engine.
		assertEquals(2, a.tabPanel.getTabCount());
		assertEquals(SearchEngineManager.getInstance().buildSearchUrl("weather today"), loaded(a));
	}

	@Test
	public void fullScreenOnAndOff() {
		MxBrowserActivity a = start();
		a.handleCommand(32795, null);
		assertTrue(a.isFullScreenMode());
		// Full screen hides both the top and the bottom bars.
		assertEquals(View.GONE, a.findViewById(R.id.top_content).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom_content).getVisibility());
		a.handleCommand(32795, null);
		assertFalse(a.isFullScreenMode());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_content).getVisibility());
	}

	@Test
	public void openUrlAndViewIntentsOpenTheirPageInATab() {
		MxBrowserActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://view.example/")));
		assertEquals(1, a.tabPanel.getTabCount());
		assertEquals("http://view.example/", loaded(a));

		// Sent to the running activity; newtab set to true must add a second tab rather than reuse
		// the first.
		controller.newIntent(new Intent(MxActionDefine.MX_OPEN_URL_ACTION)
				.putExtra("url", "http://rss.example/item").putExtra("newtab", true)
				.putExtra("appid", "com.mx.rssreader"));
		assertEquals(2, a.tabPanel.getTabCount());
		assertEquals("http://rss.example/item", loaded(a));
	}

	@Test
	public void networkChangeIsBroadcastAsConnState() throws Exception {
		// one application per process on a device: drop the singletons an earlier test's application made
		for (Class<?> c : new Class<?>[] { ConnectivityReceiver.class, com.mx.braretro.BroadcastManager.class }) {
			// Each class keeps its singleton in a static field named instance; clearing it makes
			// the next getInstance build one for this test's application.
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		MxBrowserActivity a = start();
		// noConnectivity set to true marks the change as a loss of network.
		a.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
		ShadowLooper.idleMainLooper();
		boolean sent = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Other broadcasts may be sent too; any one with the no-network action passes.
			sent |= MxActionDefine.NET_WORK_NO_ACTIVITY_ACTION.equals(i.getAction());
		}
		assertTrue(sent);
	}

	@Test
	public void exitFinishesTheBrowser() {
		MxBrowserActivity a = start();
		// Command 32783 finishes the activity.
		a.handleCommand(32783, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void closingTheLastTabLeavesAHomeTab() {
		MxBrowserActivity a = start();
		a.openUrl("http://last.example/", false);
		// a click on the selected tab closes it
		find(a.tabPanel, com.mx.garralia.baseui.TabPanel.TabWidget.class).getTabAt(0).performClick();
		ShadowLooper.idleMainLooper();
		// Closing the last tab opens a fresh home tab, with one view group and the home url in the
		// address bar.
		assertEquals(1, a.tabPanel.getTabCount());
		assertEquals(1, a.getViewManager().getGroupCount());
		assertEquals(MxURIDefine.HOME_URL, current(a).getUrl());
		assertEquals(MxURIDefine.HOME_URL, find(a.getSearchComponentView(), EditText.class).getText().toString());
	}
}
