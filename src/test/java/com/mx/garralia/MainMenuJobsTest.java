package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mx.braretro.MenuItem;
import com.mx.braretro.MxToolBar;
import com.mx.garralia.baseui.PieMenu;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.rss.RssActivity;
import com.mx.garralia.tablet.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs the main screen's menus reach: main-menu items, the favourites menu, the address bar's function menu, full screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {
	static final String PAGE = "http://127.0.0.1:9/menu.html";

	private MxBrowserActivity start(String url) {
		// A null url starts with the plain START_BROWSER action; otherwise with a VIEW intent for
		// that url.
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
				url == null ? new Intent("com.mx.garralia.START_BROWSER") : new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
				.setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Depth-first, the root itself included; returns the first view of the class, or null.
	 */
	public static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View popup() {
		// Takes the most recently shown popup, so call it straight after opening the menu in
		// question.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** the position of the shown menu's item (grid or list) that sends the command */
	private static int position(AdapterView<?> menu, int command) {
		for (int i = 0; i < menu.getCount(); i++) {
			// Every item of these menus must be a MenuItem, or the cast throws.
			if (((MenuItem) menu.getItemAtPosition(i)).getCommandId() == command) {
				return i;
			}
		}
		// Fails at once and names the missing command id.
		throw new AssertionError("no item sends " + command);
	}

	/** clicks the item of the shown menu (grid or list) that sends the command */
	public static void choose(AdapterView<?> menu, int command) {
		int i = position(menu, command);
		// No item view is passed; the position doubles as the row id.
		menu.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	/** a finger's tap on the view: down and up through its window */
	public static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre in window coordinates: a view at (40, 100) sized 80 by 60 is touched at (80,
		// 130).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, a short tap.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list clicks once its item showed pressed
	}

	/** a finger's tap on the item of the shown menu (grid or list) that sends the command */
	public static void tap(AdapterView<?> menu, int command) {
		// Child views exist only for visible rows, so the position is made relative to the first
		// visible one; the item must be on screen, or getChildAt returns null.
		tap(menu.getChildAt(position(menu, command) - menu.getFirstVisiblePosition()));
	}

	/** the tool bar's main-menu button, then the item */
	private static void mainMenu(MxBrowserActivity a, int command) {
		((MxToolBar) a.findViewById(R.id.mx_tool_bar)).getChildAt(4).performClick();
		// Chosen by command id, not by grid position, so reordering the grid does not break the
		// tests.
		choose(find(popup(), GridView.class), command);
	}

	private static MxBrowserClientView current(MxBrowserActivity a) {
		return (MxBrowserClientView) a.getViewManager().getCurrentClient();
	}

	@Test
	public void mainMenuShowsTheWindowsZoomsThePageAndSwitchesTheGateway() throws Exception {
		MxBrowserActivity a = start(PAGE);
		WebView web = find(current(a), WebView.class);
		final List<String> calls = new ArrayList<String>();
		// The WebView's provider is swapped for a proxy that records zoom calls and forwards every
		// call, so the page keeps working.
		final Object real = ReflectionHelpers.getField(web, "mProvider");
		// WebViewProvider is not public API, so it is loaded by name.
		Class<?> type = Class.forName("android.webkit.WebViewProvider");
		ReflectionHelpers.setField(WebView.class, web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, args) -> {
			if (m.getName().startsWith("zoom")) {
				calls.add(m.getName());
			}
			// Every call, recorded or not, returns the real provider's result.
			return m.invoke(real, args);
		}));
		mainMenu(a, 32789);
		mainMenu(a, 32790);
		// The first command must reach only zoomIn and the second only zoomOut, in that order.
		assertEquals(Arrays.asList("zoomIn", "zoomOut"), calls);

		mainMenu(a, 32866);
		assertTrue(a.multiWindowPanel.isShowing());
		// Hidden so that the next latest popup is the main menu again.
		a.multiWindowPanel.hide();

		// The starting value is read first, so the test holds whichever mode earlier tests left.
		boolean gateway = BrowserPreferences.getInstance().useGateway;
		mainMenu(a, 32833);
		assertEquals(!gateway, BrowserPreferences.getInstance().getBoolean("use_gateway", gateway));
		// The toast names the new mode: www when the gateway was on before the toggle.
		assertEquals(a.getString(gateway ? R.string.gate_mode_www : R.string.gate_mode_wap), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainMenuOpensTheAddonsTheSkinsAndTheRssReaderAsMxRssDoes() {
		MxBrowserActivity a = start(null);
		mainMenu(a, 32836);
		assertEquals(MxURIDefine.ADDONS_URL, current(a).getUrl());
		mainMenu(a, 32832);
		assertEquals(MxURIDefine.SKIN_URL, current(a).getUrl());
		mainMenu(a, 32819);
		// getNextStartedActivity consumes the intent, so the next check sees only what the typed
		// address starts.
		assertEquals(RssActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		EditText editor = find(a.getSearchComponentView(), EditText.class);
		editor.setText(MxURIDefine.RSS_URL);
		// Entering the RSS address must start the reader just as the menu item does, not load a
		// page.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		assertEquals(RssActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fullScreenLeadsBackThroughTheFloatButtonsPieMenuAndTheMenuKey() {
		MxBrowserActivity a = start(null);
		((MxToolBar) a.findViewById(R.id.mx_tool_bar)).getChildAt(3).performClick();
		assertTrue(a.isFullScreenMode());
		assertEquals(View.VISIBLE, a.floatButton.getVisibility());

		a.floatButton.performClick();
		PieMenu pie = find(a.getMainFrame(), PieMenu.class);
		assertTrue(pie.isOpen());
		ShadowLooper.idleMainLooper(); // lays the items out
		tap(pie.findViewById(32870)); // the pie's main-menu item
		// Tapping the pie's item closes the pie before the main menu shows.
		assertFalse(pie.isOpen());
		choose(find(popup(), GridView.class), 32795);
		assertFalse(a.isFullScreenMode());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_content).getVisibility());
		assertEquals(View.GONE, a.floatButton.getVisibility());

		// Full screen is switched on again for the menu-key and long-press paths.
		a.handleCommand(32795, null);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(a.mainMenu.isShowing());
		a.mainMenu.dismiss();
		// A long press on the float button also leaves full screen.
		a.floatButton.performLongClick();
		assertFalse(a.isFullScreenMode());
	}

	@Test
	public void favouritesMenuFromTheMainMenuAddsThePageToTheHomePagesQuickDial() {
		MxBrowserActivity a = start(PAGE);
		mainMenu(a, R.id.m_menu_favourites);
		assertTrue(a.favouriteMenu.isShowing());
		popup().findViewById(R.id.fav_menu_add_to_quick_dial).performClick();
		// The page is looked up in the stored quick dial, not in the menu's state.
		assertTrue(QuickDialDao.existsUrl(PAGE));
		assertEquals(a.getString(R.string.quick_dial_add_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressFunctionMenuAddsThePageAsBookmarkAndToTheQuickDial() {
		MxBrowserActivity a = start(PAGE);
		a.findViewById(R.id.address_panel_menu).performClick(); // no recogniser: the function menu
		choose(find(popup(), ListView.class), R.id.addr_function_page_add_bookmark);
		// Adding a bookmark opens the editor with new set and the page url, rather than saving
		// directly.
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("new", false));
		assertEquals(PAGE, add.getStringExtra("url"));

		a.findViewById(R.id.address_panel_menu).performClick();
		choose(find(popup(), ListView.class), R.id.addr_function_page_add_quick_dial);
		assertTrue(QuickDialDao.existsUrl(PAGE));
	}
}
