package com.mx.garralia.multiplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Message;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.MxToolBar;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjNextPage;
import com.mx.garralia.AutoCompleteAdapter;
import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.HistoryManager;
import com.mx.garralia.MainMenuJobsTest;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.SuggestionItem;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.clientviews.BrowserClientViewListView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.BrowserPreferencesPage;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test builds its own MxBrowserActivity from a VIEW intent and drives its web tab through
 * Robolectric's WebView shadow, which records loads instead of fetching them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTabTest {
	static final String PAGE = "http://127.0.0.1:9/story/1.html";

	private MxBrowserActivity activity;

	/**
	 * Idling the main looper lets the work posted during setup run, such as creating the tab and
	 * starting its load, before the current client is read. The cast assumes the URL opened a web
	 * tab.
	 */
	private MxWebClientView open(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return (MxWebClientView) activity.getViewManager().getCurrentClient();
	}

	private static ShadowWebView web(MxWebClientView view) {
		return shadowOf(view.getWebView());
	}

	/** long-presses the page over a hit of the given type; returns the commands of the menu shown */
	private ListView longPress(MxWebClientView view, int hitType, String extra) {
		WebView wv = view.getWebView();
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(hitType, extra));
		view.onLongClick(wv); // the page's long-click listener (Robolectric's WebView does not call it)
		ShadowLooper.idleMainLooper();
		// The context menu appears as a popup window, so it is taken from the application's latest
		// popup. If no menu was shown, this fails with a null popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.context_menu_grid_view);
	}

	/**
	 * Returns the command ids in adapter order. Every item must be an MxMenuItemImpl, or the cast
	 * throws.
	 */
	private static List<Integer> commands(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((MxMenuItemImpl) list.getAdapter().getItem(i)).getCommandId());
		}
		return ids;
	}

	/**
	 * The command must be in the menu. Otherwise indexOf gives -1 and the click goes to position
	 * -1.
	 */
	private static void click(ListView menu, int command) {
		int pos = commands(menu).indexOf(command);
		menu.performItemClick(null, pos, pos);
		ShadowLooper.idleMainLooper();
	}

	/** records what the WebView is asked for (page/zoom/find calls); a link request is answered with href */
	private static List<String> spy(WebView wv, final String href) throws Exception {
		final List<String> calls = new ArrayList<String>();
		// Swaps the WebView's private provider for a proxy of the hidden WebViewProvider
		// interface, loaded by name. Every call still reaches the real provider, so the shadow
		// keeps recording.
		final Object real = ReflectionHelpers.getField(wv, "mProvider");
		Class<?> type = Class.forName("android.webkit.WebViewProvider");
		ReflectionHelpers.setField(WebView.class, wv, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
			// A call is recorded as its name plus its arguments, e.g. "pageDown[false]". A call
			// with no arguments gets a null array and records the bare name, e.g. "zoomIn".
			if (m.getName().matches("zoom.*|page.*|showFindDialog")) {
				calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
			} else if (m.getName().equals("requestFocusNodeHref")) {
				((Message) a[0]).getData().putString("url", href);
				((Message) a[0]).sendToTarget();
			}
			return m.invoke(real, a);
		}));
		return calls;
	}

	/**
	 * Like open, but returns the controller so a test can pause, resume or hand the activity new
	 * intents.
	 */
	private ActivityController<MxBrowserActivity> start(String url) {
		ActivityController<MxBrowserActivity> c = Robolectric.buildActivity(MxBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
		activity = c.get();
		ShadowLooper.idleMainLooper();
		return c;
	}

	@Test
	public void openedPageLoadsAndReportsProgress() {
		MxWebClientView view = open(PAGE);
		assertEquals(WebViewSdkFactory.getInstance().getClientClassName(), view.getClass().getName());
		assertEquals(PAGE, web(view).getLastLoadedUrl());
		web(view).getWebChromeClient().onProgressChanged(view.getWebView(), 60);
		assertEquals(60, view.getLoadingProgress());
		// A new page start must reset the progress that was reported for the previous page.
		web(view).getWebViewClient().onPageStarted(view.getWebView(), PAGE, null);
		assertEquals(0, view.getLoadingProgress());
	}


	/**
	 * Depth-first search in child order. Returns the first view of the class, or null when there
	 * is none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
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



	@Test
	public void httpAuthDialogSendsTheCredentials() {
		MxWebClientView view = open(PAGE);
		// The results go in an array so the anonymous handler can write them.
		final String[] sent = new String[2];
		HttpAuthHandler handler = new HttpAuthHandler() {
			public boolean useHttpAuthUsernamePassword() {
				return false;
			}

			public void proceed(String user, String password) {
				sent[0] = user;
				sent[1] = password;
			}
		};
		web(view).getWebViewClient().onReceivedHttpAuthRequest(view.getWebView(), handler, "127.0.0.1", "members");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
		((EditText) dialog.findViewById(R.id.password_edit)).setText("secret");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("ann", sent[0]);
		assertEquals("secret", sent[1]);
	}

	@Test
	public void nightModeRunsItsScriptOnThePage() {
		MxWebClientView view = open(PAGE);
		activity.onIndexChanged(32781); // the main menu's night mode item
		ShadowLooper.idleMainLooper();
		String js = web(view).getLastLoadedUrl();
		assertTrue(js.startsWith("javascript:") && js.contains("mx_night_mode_style"));
		// Choosing the same item again turns night mode off, and the script removes the style it
		// added.
		activity.onIndexChanged(32781);
		ShadowLooper.idleMainLooper();
		assertTrue(web(view).getLastLoadedUrl().contains("removeChild"));
	}

	@Test
	public void detectedArticleOpensReadMode() {
		MxWebClientView view = open(PAGE);
		// readModeButton is a private field read by reflection, so this breaks if the field is
		// renamed.
		ImageView button = ReflectionHelpers.getField(find(activity.getWindow().getDecorView(), AddressPanel.class), "readModeButton");
		assertEquals(View.GONE, button.getVisibility());
		web(view).getWebViewClient().onPageFinished(view.getWebView(), PAGE);
		ShadowLooper.idleMainLooper();
		// Finishing a page injects the detection script, which shows up as a javascript: load.
		assertTrue(web(view).getLastLoadedUrl().startsWith("javascript:"));
		((JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect"))
				.onReadModeDetected("<p>first part</p>", "http://127.0.0.1:9/story/2.html");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadModeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("<p>first part</p>", intent.getStringExtra("body"));
		assertEquals("http://127.0.0.1:9/story/2.html", intent.getStringExtra("nextpage"));
		web(view).getWebViewClient().onPageStarted(view.getWebView(), "http://127.0.0.1:9/other.html", null);
		assertEquals(View.GONE, button.getVisibility()); // a new page is not read until its scripts say so
	}

	@Test
	public void localFileOpensInFileViewer() throws Exception {
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
		// Three leading bytes come before the text "hi". The viewer is expected to settle on UTF-8
		// for this file.
		out.write(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'h', 'i' });
		out.close();
		MxWebClientView view = open("file://" + f.getPath());
		assertEquals("com.mx.garralia.clientviews.MxLocalWebClientView", view.getClass().getName());
		assertEquals("file://" + f.getPath(), web(view).getLastLoadedUrl());
		assertEquals("UTF-8", view.getWebView().getSettings().getDefaultTextEncodingName());
		assertEquals("note.txt", view.getTitle());
	}

	@Test
	public void imageDataUrlOpensImageTab() {
		// A base64 PNG inside a data: URL. The test needs only that it yields a drawable.
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("data:image/png;base64," + png));
		activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup tab = (ViewGroup) activity.getViewManager().getCurrentClient();
		assertEquals("com.mx.garralia.clientviews.MxImageThumbNailView", tab.getClass().getName());
		// The image view is expected to be the tab's first child.
		assertNotNull(((ImageView) tab.getChildAt(0)).getDrawable());
	}

	@Test
	public void listedSiteGetsItsOwnUserAgent() throws Exception {
		MxWebClientView view = open(PAGE);
		// the config server's special_ua_websites resource, stored where ResourceManager keeps it
		java.io.File f = new java.io.File(activity.getFilesDir(), "special_ua_websites");
		java.io.FileWriter w = new java.io.FileWriter(f);
		w.write("<special_ua_sites><site_item ua_type=\"iPad\" ua_scope=\"1\">ipad.example</site_item></special_ua_sites>");
		w.close();
		// Points the resource preference at the local file, and the broadcast below makes the app
		// take it up.
		BrowserPreferences.getInstance().putString("res.special_ua_websites", "file://" + f.getPath());
		BroadcastManager.getInstance().broadcast(
				new Intent("com.mx.garralia.RES_DOWNLOAD").putExtra("resource", "special_ua_websites"));
		String ua = null;
		// The resource is read off the main thread, so this polls up to 50 times, 40 ms apart
		// (about 2 s). Each round reloads the listed site until its agent changes.
		for (int i = 0; i < 50 && (ua == null || !ua.contains("iPad")); i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper();
			// The list names "ipad.example", so a host under it is expected to match as well.
			view.loadUrl("http://www.ipad.example/");
			ua = view.getWebView().getSettings().getUserAgentString();
		}
		assertTrue(ua, ua.contains("iPad") && ua.contains("Wavecrest"));
		view.loadUrl("http://plain.example/"); // a site not listed gets the view's own agent back
		ua = view.getWebView().getSettings().getUserAgentString();
		assertTrue(ua, !ua.contains("iPad") && ua.contains("Wavecrest"));
	}

	@Test
	public void gatewayRedirectsWapSites() {
		// A listed wap address must load its mapped address, not the one asked for.
		MxWebClientView view = open("http://wap.sina.com/");
		assertEquals("http://3g.sina.com.cn", web(view).getLastLoadedUrl());
	}

	@Test
	public void linkMenuCopiesTheLinkAndOpensItInANewTab() throws Exception {
		MxWebClientView view = open(PAGE);
		String link = "http://127.0.0.1:9/next.html";
		// The spy answers the link request with this URL, which is what the copy command reads.
		spy(view.getWebView(), link);
		click(longPress(view, WebView.HitTestResult.SRC_ANCHOR_TYPE, link), R.id.copy_link_context_menu_id);
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());
		// Each command gets its own long press, which opens a fresh menu.
		click(longPress(view, WebView.HitTestResult.SRC_ANCHOR_TYPE, link), R.id.open_newtab_context_menu_id);
		Intent open = shadowOf(activity).getNextStartedActivity();
		// Opening in a new tab goes out as an intent to the browser itself, with the link as its
		// data.
		assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
		assertEquals(link, open.getDataString());
	}

	@Test
	public void imageMenuSharesAndSavesTheImage() {
		MxWebClientView view = open(PAGE);
		String img = "http://127.0.0.1:9/pics/cat.png";
		ListView menu = longPress(view, WebView.HitTestResult.IMAGE_TYPE, img);
		assertTrue(commands(menu).contains(R.id.view_image_context_menu_id));
		click(menu, R.id.share_image_context_menu_id);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing goes through a chooser, and the link sits in the EXTRA_TEXT of the intent it
		// wraps.
		assertEquals(img, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		click(longPress(view, WebView.HitTestResult.IMAGE_TYPE, img), R.id.download_context_menu_id);
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		String name = ((EditText) save.findViewById(R.id.webview_save_picture_name)).getText().toString();
		// The suggested name keeps the URL's extension: cat.png gives a name ending in ".png".
		assertTrue(name, name.endsWith(".png"));
	}

	@Test
	public void blankAreaMenuFindsInPageAndShowsPageInfo() throws Exception {
		MxWebClientView view = open(PAGE);
		List<String> calls = spy(view.getWebView(), null);
		click(longPress(view, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_search);
		// showFindDialog(text, showIme) is expected with empty text and the soft keyboard
		// requested.
		assertEquals(Arrays.asList("showFindDialog[, true]"), calls);
		click(longPress(view, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_properties);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(PAGE, ((TextView) info.findViewById(R.id.page_url)).getText().toString());
	}

	@Test
	public void sslErrorDialogContinuesOnlyWhenAsked() {
		MxWebClientView view = open(PAGE);
		// An array so the anonymous handler can record the call.
		final boolean[] proceeded = new boolean[1];
		SslErrorHandler handler = new SslErrorHandler() {
			public void proceed() {
				proceeded[0] = true;
			}
		};
		web(view).getWebViewClient().onReceivedSslError(view.getWebView(), handler,
				new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1:9/"));
		// Nothing proceeds until the user picks the positive button.
		assertFalse(proceeded[0]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(proceeded[0]);
	}

	@Test
	public void zoomAndPagingReachTheWebView() throws Exception {
		// Both switches are on before the activity is built, so the side page buttons exist and
		// the volume keys page.
		BrowserPreferences.getInstance().sideToolbarEnabled = true;
		BrowserPreferences.getInstance().volumeKeyPaging = true;
		MxWebClientView view = open(PAGE);
		List<String> calls = spy(view.getWebView(), null);
		activity.handleCommand(32789, null);
		activity.handleCommand(32790, null);
		for (int id : new int[] { R.id.page_down, R.id.page_up, R.id.page_gotop, R.id.page_gobottom }) {
			activity.findViewById(id).performClick();
		}
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Reset before the assertion so they are switched back even when the calls differ.
		BrowserPreferences.getInstance().sideToolbarEnabled = false;
		BrowserPreferences.getInstance().volumeKeyPaging = false;
		// Order: the two commands zoom in then out; page_down and page_up pass top=false; gotop is
		// pageUp(true); gobottom is pageDown(true); volume down is pageDown(false).
		assertEquals(Arrays.asList("zoomIn", "zoomOut", "pageDown[false]", "pageUp[false]", "pageUp[true]",
				"pageDown[true]", "pageDown[false]"), calls);
	}

	@Test
	public void brightnessDialogSetsTheScreenBrightness() {
		open(PAGE);
		activity.handleCommand(32818, null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// 204 is expected to give a brightness of 0.8, i.e. 204/255.
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(204);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void orientationChoiceLocksTheScreen() {
		open(PAGE);
		// Writing the preference alone is not enough: loadPreferences re-reads it and applies the
		// lock.
		activity.getMxSharedPreferences().edit().putString("browser_screen_orientation_type", "Landscape").commit();
		BrowserPreferences.getInstance().loadPreferences(activity.getMxSharedPreferences());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void addressBarSuggestsVisitedPages() throws Exception {
		open(PAGE);
		HistoryManager.addVisit("http://127.0.0.1:9/story/7.html", "Seventh story");
		AutoCompleteTextEditor editor = find(activity.getWindow().getDecorView(), AutoCompleteTextEditor.class);
		AutoCompleteAdapter adapter = (AutoCompleteAdapter) editor.getAdapter();
		// Filtering runs on a worker thread and publishes on the main looper, so this polls up to
		// 50 times, 40 ms apart.
		adapter.getFilter().filter("seventh");
		for (int i = 0; i < 50 && adapter.getCount() == 0; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper();
		}
		int pos = 0;
		// Stops at the last item so pos stays in range. The assertion below then checks that the
		// title was really found.
		while (pos < adapter.getCount() - 1 && !"Seventh story".equals(((SuggestionItem) adapter.getItem(pos)).title)) {
			pos++;
		}
		assertEquals("Seventh story", ((SuggestionItem) adapter.getItem(pos)).title);
		editor.getOnItemClickListener().onItemClick(null, null, pos, pos);
		ShadowLooper.idleMainLooper();
		assertEquals("http://127.0.0.1:9/story/7.html", web((MxWebClientView) activity.getViewManager().getCurrentClient()).getLastLoadedUrl());
	}

	@Test
	public void viewsAddressOpensTheClientViewIndexWhoseRowsOpenTheirViews() {
		ActivityController<MxBrowserActivity> c = start("mx://views");
		ViewGroup index = (ViewGroup) activity.getViewManager().getCurrentClient();
		assertEquals("com.mx.garralia.clientviews.BrowserClientViewIndex", index.getClass().getName());
		// what picking a row does (the index lists the classes of an installed apk: the host has none)
		find(index, BrowserClientViewListView.class).openClassName("com.mx.garralia.clientviews.MxHistoryClientView");
		// Picking a row starts an activity. Its intent is handed back to the browser as a new
		// intent, which opens that view.
		c.newIntent(shadowOf(activity).getNextStartedActivity());
		assertEquals("com.mx.garralia.clientviews.MxHistoryClientView",
				activity.getViewManager().getCurrentClient().getClass().getName());
	}

	@Test
	public void settingsPageTextSizeAgentAndPageButtonsReachTheOpenTab() {
		ActivityController<MxBrowserActivity> browser = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup();
		ShadowLooper.idleMainLooper();
		activity = browser.get();
		WebView wv = ((MxWebClientView) activity.getViewManager().getCurrentClient()).getWebView();
		// This command is expected to start the settings page, taken below as the next started
		// activity.
		activity.handleCommand(32777, null);
		// Pausing the browser first makes resume() act like coming back from settings, which is
		// when the changes must reach the open tab.
		browser.pause();
		ActivityController<BrowserPreferencesPage> settings = Robolectric.buildActivity(BrowserPreferencesPage.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		((ListPreference) settings.get().findPreference("text_size")).setValue("LARGEST");
		((ListPreference) settings.get().findPreference("ua_type")).setValue("desktop");
		((CheckBoxPreference) settings.get().findPreference("page_up_down")).setChecked(true);
		settings.pause();
		browser.resume();
		// LARGEST is expected to give a text zoom of 200.
		assertEquals(200, wv.getSettings().getTextZoom());
		assertTrue(wv.getSettings().getUserAgentString().contains("Windows NT"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page_control).getVisibility());
	}

	@Test
	public void pageScriptsReachTheBrowserObject() throws Exception {
		MxWebClientView view = open(PAGE);
		// Pages reach this object under the name "mmbrowser".
		Object mmbrowser = web(view).getJavascriptInterface("mmbrowser");
		java.lang.reflect.Method method = mmbrowser.getClass().getMethod("getMxLang");
		// a device's web view lets pages call only @JavascriptInterface methods, unless the app targets below 17
		assertTrue(activity.getApplicationInfo().targetSdkVersion < 17 || method.isAnnotationPresent(JavascriptInterface.class));
		assertEquals(com.mx.garralia.AppConfig.language, method.invoke(mmbrowser));
	}

	@Test
	public void typedAddressStaysInTheTabWhichReadsAheadTheNextPageItsPageFinds() {
		MxWebClientView view = open(PAGE);
		BrowserPreferences.getInstance().preReadFlag = true; // pre-reading switched on
		EditText editor = find(activity.getSearchComponentView(), EditText.class);
		editor.setText("http://127.0.0.1:9/story/5.html");
		// Enter submits the typed address.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		// The address must load in the same tab, not a new one.
		assertEquals(view, activity.getViewManager().getCurrentClient());
		// the page's script (nextpage.js) found the link to its next page
		((JsObjNextPage) JsInterface.getInstance().getJsObject("nextpage"))
				.notifyFoundNextPage("http://127.0.0.1:9/story/6.html", "http://127.0.0.1:9/story/5.html");
		activity.handleCommand(32785, null); // forward
		assertEquals("http://127.0.0.1:9/story/6.html", web((MxWebClientView) activity.getViewManager().getCurrentClient()).getLastLoadedUrl());
	}

	@Test
	public void preReadingSwitchedOnInTheSettingsReadsAheadTheNextPageThatForwardOpens() {
		ActivityController<MxBrowserActivity> browser = start("mx://home");
		MxToolBar toolbar = (MxToolBar) activity.findViewById(R.id.mx_tool_bar);
		MainMenuJobsTest.tap(toolbar.getChildAt(4)); // the main menu
		MainMenuJobsTest.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.main_menu_options));
		browser.pause();
		ActivityController<BrowserPreferencesPage> settings = Robolectric.buildActivity(BrowserPreferencesPage.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		ListView rows = settings.get().getListView();
		// Rows are matched by identity to the preference. The child index is relative to the first
		// visible row, so the row must be on screen.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) == settings.get().findPreference("preread_mode")) {
				MainMenuJobsTest.tap(rows.getChildAt(i - rows.getFirstVisiblePosition()));
			}
		}
		settings.pause();
		browser.resume();
		EditText editor = find(activity.getSearchComponentView(), EditText.class);
		editor.setText(PAGE);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		MxWebClientView view = (MxWebClientView) activity.getViewManager().getCurrentClient();
		// The nextpage interface must be registered once pre-reading is on.
		assertNotNull(web(view).getJavascriptInterface("nextpage"));
		((JsObjNextPage) JsInterface.getInstance().getJsObject("nextpage"))
				.notifyFoundNextPage("http://127.0.0.1:9/story/2.html", PAGE); // what the page's nextpage.js calls
		MainMenuJobsTest.tap(toolbar.getChildAt(1)); // forward
		assertEquals("http://127.0.0.1:9/story/2.html", web((MxWebClientView) activity.getViewManager().getCurrentClient()).getLastLoadedUrl());
	}

	@Test
	public void nextPageFoundInABackgroundTabIsReadAheadWhenTheTabIsShown() {
		MxWebClientView first = open(PAGE);
		BrowserPreferences.getInstance().preReadFlag = true;
		activity.openUrl("http://127.0.0.1:9/other.html", true); // a newer tab in front
		// The page finishes while its tab is in the background.
		web(first).getWebViewClient().onPageFinished(first.getWebView(), PAGE);
		((JsObjNextPage) JsInterface.getInstance().getJsObject("nextpage"))
				.notifyFoundNextPage("http://127.0.0.1:9/story/2.html", PAGE);
		activity.handleCommand(32800, null); // previous tab
		assertEquals(first, activity.getViewManager().getCurrentClient());
		activity.handleCommand(32785, null);
		assertEquals("http://127.0.0.1:9/story/2.html", web((MxWebClientView) activity.getViewManager().getCurrentClient()).getLastLoadedUrl());
	}

	@Test
	public void textDraggedOverAfterSelectTextIsCopiedAndItsMenuSearchesTheWebForIt() {
		MxWebClientView view = open(PAGE);
		MainMenuJobsTest.tap(longPress(view, WebView.HitTestResult.UNKNOWN_TYPE, null), R.id.menu_tab_page_select_mode);
		assertTrue(view.isSelectTextMode());
		assertEquals(activity.getString(R.string.select_text_hint), ShadowToast.getTextOfLatestToast());
		// a finger drags over the page, through the window: the tab asks the page for the text in between
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the window, offset from the tab's corner. The first point is
		// therefore (10, 10) inside the tab.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 30, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + 200, at[1] + 40, 0));
		// The drag's starting point reaches the page script as 10.0/r.
		assertTrue(web(view).getLastEvaluatedJavascript().contains("caretRangeFromPoint(10.0/r,10.0/r)"));
		// The value comes back JSON-quoted, and the clipboard must hold it unquoted.
		web(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"red kites\""); // what the page marked
		ShadowLooper.idleMainLooper();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("red kites", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(view.isSelectTextMode());
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.context_menu_grid_view);
		assertEquals(Arrays.asList(R.id.menu_tab_page_selected_search, R.id.search_text_menu_id,
				R.id.menu_tab_select_text_share), commands(menu));
		MainMenuJobsTest.tap(menu, R.id.search_text_menu_id);
		assertFalse(view.isSelectTextMode());
		// Searching the selected text opens a second tab group.
		assertEquals(2, activity.getViewManager().getGroupCount());
		assertEquals(com.mx.garralia.SearchEngineManager.getInstance().buildSearchUrl("red kites"),
				web((MxWebClientView) activity.getViewManager().getCurrentClient()).getLastLoadedUrl());
	}
}
