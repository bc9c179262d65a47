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
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.AutoCompleteAdapter;
import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.HistoryManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.SuggestionItem;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebTabTest {
	static final String PAGE = "http://127.0.0.1:9/story/1.html";

	private MxBrowserActivity activity;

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
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.context_menu_grid_view);
	}

	private static List<Integer> commands(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((MxMenuItemImpl) list.getAdapter().getItem(i)).getCommandId());
		}
		return ids;
	}

	@Test
	public void openedPageLoadsAndReportsProgress() {
		MxWebClientView view = open(PAGE);
		assertEquals(WebViewSdkFactory.getInstance().getClientClassName(), view.getClass().getName());
		assertEquals(PAGE, web(view).getLastLoadedUrl());
		web(view).getWebChromeClient().onProgressChanged(view.getWebView(), 60);
		assertEquals(60, view.getLoadingProgress());
		web(view).getWebViewClient().onPageStarted(view.getWebView(), PAGE, null);
		assertEquals(0, view.getLoadingProgress());
	}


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
	public void selectTextCopiesWhatThePageMarks() {
		MxWebClientView view = open(PAGE);
		view.selectText();
		assertTrue(view.isSelectTextMode());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 40, 0));
		assertTrue(web(view).getLastEvaluatedJavascript().contains("caretRangeFromPoint"));
		web(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"marked words\"");
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("marked words", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(view.isSelectTextMode());
	}

	@Test
	public void nightModeRunsItsScriptOnThePage() {
		MxWebClientView view = open(PAGE);
		BrowserPreferences.getInstance().nightMode = true;
		BroadcastManager.getInstance().broadcast(new Intent("skin_broadcast"));
		ShadowLooper.idleMainLooper();
		String js = web(view).getLastLoadedUrl();
		assertTrue(js.startsWith("javascript:") && js.contains("mx_night_mode_style"));
		BrowserPreferences.getInstance().nightMode = false;
		BroadcastManager.getInstance().broadcast(new Intent("skin_broadcast"));
		ShadowLooper.idleMainLooper();
		assertTrue(web(view).getLastLoadedUrl().contains("removeChild"));
	}

	@Test
	public void detectedArticleOpensReadMode() {
		MxWebClientView view = open(PAGE);
		web(view).getWebViewClient().onPageFinished(view.getWebView(), PAGE);
		ShadowLooper.idleMainLooper();
		assertTrue(web(view).getLastLoadedUrl().startsWith("javascript:"));
		((JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect"))
				.onReadModeDetected("<p>first part</p>", "http://127.0.0.1:9/story/2.html");
		ShadowLooper.idleMainLooper();
		assertTrue(view.isInReadMode());
		view.goToReadMode();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadModeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("<p>first part</p>", intent.getStringExtra("body"));
		assertEquals("http://127.0.0.1:9/story/2.html", intent.getStringExtra("nextpage"));
	}

	@Test
	public void localFileOpensInFileViewer() throws Exception {
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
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
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("data:image/png;base64," + png));
		activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup tab = (ViewGroup) activity.getViewManager().getCurrentClient();
		assertEquals("com.mx.garralia.clientviews.MxImageThumbNailView", tab.getClass().getName());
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
		BrowserPreferences.getInstance().putString("res.special_ua_websites", "file://" + f.getPath());
		BroadcastManager.getInstance().broadcast(
				new Intent("com.mx.garralia.RES_DOWNLOAD").putExtra("resource", "special_ua_websites"));
		String ua = null;
		for (int i = 0; i < 50 && (ua == null || !ua.contains("iPad")); i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper();
			view.loadUrl("http://www.ipad.example/");
			ua = view.getWebView().getSettings().getUserAgentString();
		}
		assertTrue(ua, ua.contains("iPad") && ua.contains("Wavecrest"));
	}

	@Test
	public void gatewayRedirectsWapSites() {
		MxWebClientView view = open("http://wap.sina.com/");
		assertEquals("http://3g.sina.com.cn", web(view).getLastLoadedUrl());
	}

	@Test
	public void longPressOnALinkShowsTheLinkMenu() {
		MxWebClientView view = open(PAGE);
		List<Integer> menu = commands(longPress(view, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:9/next.html"));
		assertTrue(menu.contains(R.id.open_newtab_context_menu_id));
		assertTrue(menu.contains(R.id.copy_link_context_menu_id));
	}
}
