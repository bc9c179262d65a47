package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.MxMenuItem;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjAppcenter;
import com.mx.garralia.MainMenuJobsTest;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.clientviews.MxNavigationClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.clientviews.DesktopAPPClientView;
import com.mx.garralia.quickdial.MxMoreAppClientView;
import com.mx.garralia.quickdial.MxQuickDialClientView;
import com.mx.garralia.quickdial.QuickDialActivity;
import com.mx.garralia.quickdial.QuickDialDbWrapper;
import com.mx.garralia.quickdial.QuickDialGridView;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each test starts the browser on its home dial with one stored tile, "Example".
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDialHomeTest {

	ActivityController<MxBrowserActivity> controller;
	MxBrowserActivity activity;
	MxHomeView home;

	@Before
	public void startBrowserWithAStoredDial() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a tablet with its sdcard, where the start makes the data folders
		controller = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER"));
		activity = controller.setup().get();
		ShadowLooper.idleMainLooper();
		home = (MxHomeView) activity.getViewManager().getCurrentClient();
		// The dial is added after startup, so refresh() broadcasts the change for the home view to
		// reload.
		QuickDialDao.addQuickDial(activity, "Example", "http://example.com/");
		refresh();
	}

	@After
	public void closeBrowser() {
		controller.pause().stop().destroy(); // its tabs go, and with them the shared view of the phone quick-dial pages
	}

	/**
	 * Loads the URL in the current tab and returns whatever client ends up current.
	 */
	private View open(String url) {
		Intent open = new Intent("com.mx.garralia.OPEN_CURRENT", Uri.parse(url));
		open.putExtra("appid", "com.mx.garralia.local");
		controller.newIntent(open);
		ShadowLooper.idleMainLooper();
		return (View) activity.getViewManager().getCurrentClient();
	}

	private void refresh() {
		BroadcastManager.getInstance().broadcast(new Intent("com.mx.garralia.user.database.changed"));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The adapter's last item is the add tile, so the loop stops before it. Returns -1 when the
	 * URL has no tile.
	 */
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

		// The last position is the add tile.
		int last = home.adapter.getCount() - 1;
		home.gridView.performItemClick(home.adapter.getView(last, null, home.gridView), last, last);
		assertEquals(MxAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void popupDeleteRemovesTheTile() {
		int pos = positionOf("http://example.com/");
		// setPosition picks the tile that the popup's buttons act on.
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
	public void phoneQuickDialPageAddsFromThePlusTileAndDeletesFromItsMenu() {
		EditText address = find(activity.getSearchComponentView(), EditText.class);
		address.setText("mx://qd");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the page builds its grid 40 ms after it opens
		MxBrowserClientView page = (MxBrowserClientView) activity.getViewManager().getCurrentClient();
		assertTrue(page instanceof MxQuickDialClientView);
		QuickDialGridView grid = find(page, QuickDialGridView.class);
		// a touch on the "+" tile opens the editor, whose dial the grid then shows
		View plus = grid.getChildAt(grid.getChildCount() - 1);
		// A down and up one pixel inside the "+" tile, sent to the grid itself.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, plus.getLeft() + 1, plus.getTop() + 1, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, plus.getLeft() + 1, plus.getTop() + 1, 0));
		ShadowLooper.idleMainLooper();
		QuickDialActivity editor = Robolectric.buildActivity(QuickDialActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((TextView) editor.getContentLayout().findViewById(R.id.qd_title_edit)).setText("Phone dial");
		((TextView) editor.getContentLayout().findViewById(R.id.qd_url_edit)).setText("phone.example");
		editor.getContentLayout().findViewById(R.id.qd_ok).performClick();
		assertTrue(editor.isFinishing());
		// Pausing and resuming the browser makes the page show the newly stored dial.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		View tile = grid.getAdapter().getView(0, null, grid);
		assertTrue(shows(tile, "Phone dial"));
		// a long press shows the tile's context menu; "delete" removes it
		tile.performLongClick();
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.context_menu_grid_view);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MxMenuItem) menu.getAdapter().getItem(i)).getCommandId() == R.id.quick_dial_delete) {
				menu.performItemClick(null, i, i);
			}
		}
		// Only the "+" tile is left.
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(QuickDialDbWrapper.isExistQuickDialItem("http://phone.example"));
	}

	@Test
	public void phoneQuickDialPageShowsADialAddedFromMoreAppsWhenItIsShownAgain() throws Exception {
		EditText address = find(activity.getSearchComponentView(), EditText.class);
		address.setText("mx://qd");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		QuickDialGridView dials = find((View) activity.getViewManager().getCurrentClient(), QuickDialGridView.class);
		AdapterView apps = (AdapterView) moreApps().findViewById(R.id.more_app_gridview);
		// a finger held on the app opens its menu: "Add to quick dial"
		View app = apps.getChildAt(0);
		int[] at = new int[2];
		app.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		app.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		// Holding for a second before the up is what brings up the long-press menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.context_menu_grid_view);
		MainMenuJobsTest.tap(menu, R.id.more_app_add);
		MainMenuJobsTest.tap(((MxToolBar) activity.findViewById(R.id.mx_tool_bar)).getChildAt(0)); // back
		assertTrue(activity.getViewManager().getCurrentClient() instanceof MxQuickDialClientView);
		assertTrue(shows(dials.getAdapter().getView(0, null, dials), "Example App"));
	}

	/** mx://more in the current tab, listing an app of the app list */
	private View moreApps() throws Exception {
		File list = new File(activity.getFilesDir(), "applist.xml");
		FileWriter w = new FileWriter(list);
		w.write("<apps><app title=\"Example App\" url=\"http://app.example/\" iconurl=\"http://127.0.0.1:9/app.png\"/></apps>");
		w.close();
		// The app's icon is written into the data folder so the list has an image to show.
		FileOutputStream icon = new FileOutputStream(MxBrowserProperties.MX_DATA_DIR + "/applist_app.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		icon.close();
		BrowserPreferences.getInstance().putString("res.applist", list.getPath());
		View page = open("mx://more");
		AdapterView grid = (AdapterView) page.findViewById(R.id.more_app_gridview);
		// The app list loads off the main thread, so this polls up to 100 times, 50 ms apart
		// (about 5 s).
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return page;
	}

	@Test
	public void navUrlShowsTheChannelsOfTheNavigationResource() throws Exception {
		File nav = new File(activity.getFilesDir(), "navigation.xml");
		FileWriter w = new FileWriter(nav);
		w.write("<navigation><channel name=\"News sites\"><item name=\"Example\" url=\"http://example.com/\"/></channel></navigation>");
		w.close();
		BrowserPreferences.getInstance().putString("res.navigation", nav.getPath());
		View page = open("mx://nav");
		assertTrue(page instanceof MxNavigationClientView);
		assertTrue(shows(page, "News sites"));
	}

	@Test
	public void dragTileOntoAnotherSwapsThem() {
		QuickDialDao.addQuickDial(activity, "Second", "http://second.example/");
		refresh();
		DragGridView grid = home.gridView;
		// The grid is measured and laid out so its children exist and have bounds. Without this,
		// getChildAt would return null.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1000, 4000);
		int from = positionOf("http://example.com/"), to = positionOf("http://second.example/");
		View src = grid.getChildAt(from - grid.getFirstVisiblePosition()), dst = grid.getChildAt(to - grid.getFirstVisiblePosition());
		// The down is seen first, then the long click starts the drag, and the up over the other
		// tile drops it there.
		grid.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, src.getLeft() + 1, src.getTop() + 1, 0));
		grid.getOnItemLongClickListener().onItemLongClick(grid, src, from, from);
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dst.getLeft() + 1, dst.getTop() + 1, 0));
		refresh();
		// The two tiles must have traded positions.
		assertEquals(to, positionOf("http://example.com/"));
		assertEquals(from, positionOf("http://second.example/"));
	}

	@Test
	public void addPageToLauncherSendsInstallShortcut() {
		assertTrue(activity.handleCommand(32874, null));
		java.util.List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The shortcut is expected to be the last broadcast sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(home.getTitle(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MxBrowserActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void webNavPageOpensTheLinkTapped() {
		View page = open("mx://webnav");
		assertTrue(page instanceof MxWebNavigationView);
		WebView web = find(page, WebView.class);
		// Returning true means the page handled the link itself, by starting an intent that goes
		// back to the browser.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/"));
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		assertEquals("http://example.com/", ((MxBrowserClientView) activity.getViewManager().getCurrentClient()).getUrl());
	}

	@Test
	public void appCenterAddsAWebAppThatOpensFullScreen() {
		MxAppCenterActivity center = Robolectric.buildActivity(MxAppCenterActivity.class).setup().get();
		((JsObjAppcenter) JsInterface.getInstance().getJsObject("MXJSObject")).jsCall("{callbackId:'7',sel:'addQuickAccess',args:[{appUrl:'http://app.example/',appIcon:'http://127.0.0.1:9/a.png',appName:'App',screen:'fullh'}]}");
		WebView web = (WebView) center.findViewById(R.id.mx_appcenter_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("nativeCallback('7',{\"status\":1})"));
		// a link out of the store opens in the full-screen app view
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/"));
		Intent game = shadowOf(center).getNextStartedActivity();
		MxFullscreenWebView4AppCenter g = Robolectric.buildActivity(MxFullscreenWebView4AppCenter.class, game).setup().get();
		assertEquals("http://game.example/", shadowOf(g.webView).getLastLoadedUrl());
		refresh();
		int pos = positionOf("http://app.example/");
		home.gridView.performItemClick(home.adapter.getView(pos, null, home.gridView), pos, pos);
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(MxFullscreenWebviewActivity.class.getName(), full.getComponent().getClassName());
		MxFullscreenWebviewActivity app = Robolectric.buildActivity(MxFullscreenWebviewActivity.class, full).setup().get();
		assertEquals("http://app.example/", shadowOf(app.webView).getLastLoadedUrl());
		// The app was added with screen 'fullh', and it is expected to open locked to landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
	}

	@Test
	public void moreUrlListsTheAppsOfTheAppList() throws Exception {
		View page = moreApps();
		assertTrue(page instanceof MxMoreAppClientView);
		AdapterView grid = (AdapterView) page.findViewById(R.id.more_app_gridview);
		assertTrue(shows(grid.getAdapter().getView(0, null, grid), "Example App"));
	}

	@Test
	public void appsUrlListsInstalledAppsAndStartsOne() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.app";
		info.activityInfo.name = "com.example.app.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		View page = open("mx://apps");
		assertTrue(page instanceof DesktopAPPClientView);
		AdapterView grid = (AdapterView) page.findViewById(R.id.desktop_grid);
		Intent started = null;
		// Items are clicked in turn until one starts the test app's activity. Starts of other
		// activities are ignored.
		for (int i = 0; i < grid.getAdapter().getCount() && started == null; i++) {
			grid.performItemClick(null, i, i);
			started = shadowOf(activity).getNextStartedActivity();
			started = started != null && "com.example.app.Main".equals(started.getComponent().getClassName()) ? started : null;
		}
		assertTrue(started != null);
	}

	@Test
	public void tileEditedOnTheEditScreenShowsWhenTheBrowserComesBack() {
		int pos = positionOf("http://example.com/");
		home.gridView.popupProvider.setPosition(pos);
		home.gridView.popupWindow.getContentView().findViewById(R.id.btn_quickdial_edit).performClick();
		// The browser is paused while the editor runs, and resuming it is when the new title must
		// show.
		controller.pause();
		MxAddManuallyActivity editor = Robolectric.buildActivity(MxAddManuallyActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		editor.titleEdit.setText("Renamed");
		editor.findViewById(R.id.qd_ok).performClick();
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Renamed", ((MxHomeView.QuickDialItemView) home.adapter.getView(pos, null, home.gridView)).titleView.getText().toString());
	}

	/**
	 * Depth-first search in child order. Returns the first view of the type, or null when there is
	 * none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * True when this view or any view under it is a TextView whose text equals the given text
	 * exactly.
	 */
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
