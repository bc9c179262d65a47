package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.service.LocalServiceServer;
import com.mx.garralia.tablet.R;
import com.mx.melberio.AccountManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the browser asks of its servers from the main screen: configuration at start, help, feedback. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {
	/**
	 * These URLs are static and would carry into the next test, so the originals are kept for
	 * tearDown.
	 */
	private static final String CN = AppConfig.updateUrlCn, COM = AppConfig.updateUrlCom, FEEDBACK = AppConfig.feedbackUrl;
	private LocalServiceServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalServiceServer();
		// Both update URLs lead to the local server. %language% is left for the program to fill,
		// and the request is expected as "language=" + AppConfig.language.
		AppConfig.updateUrlCn = AppConfig.updateUrlCom = server.url("/update.jsp?language=%language%");
		AppConfig.feedbackUrl = server.url("/feedback.php");
	}

	@After
	public void tearDown() {
		server.stop();
		AppConfig.updateUrlCn = CN;
		AppConfig.updateUrlCom = COM;
		AppConfig.feedbackUrl = FEEDBACK;
	}

	/**
	 * Starts with the same START_BROWSER action the splash sends. The idle runs the start work it
	 * posts.
	 */
	private MxBrowserActivity start() {
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Gives up silently after about 10 s; the assertions that follow report the failure.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first search that returns the first WebView found, or null when the tree holds none.
	 */
	private static WebView web(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = web(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static WebView web(MxBrowserActivity a) {
		return web((View) a.getViewManager().getCurrentClient());
	}

	@Test
	public void startFetchesConfigurationAndResourcesOffersTheNewVersionAndHelpOpensTheConfiguredPage() throws Exception {
		server.serve("/res/rsshelp.xml", "<rss/>");
		server.serve("/changelog.txt", "Faster pages");
		server.serve("/update.jsp", "<config>"
				+ "<configuration><item key=\"help\" value=\"" + server.url("/help.html") + "\"/></configuration>"
				+ "<resource><item name=\"rsshelp\" version=\"3\" url=\"" + server.url("/res/rsshelp.xml") + "\"/></resource>"
				+ "<version><item name=\"message\" url=\"" + server.url("/changelog.txt") + "\"/>"
				+ "<item name=\"browser\" version=\"1000\" url=\"" + server.url("/mx.apk") + "\"/></version>"
				+ "</config>");
		MxBrowserActivity a = start();
		File rssHelp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rsshelp.xml");
		// Waits for both: the resource file may still be written after the change log was
		// requested.
		await(() -> server.requests().stream().anyMatch(r -> r.uri.equals("/changelog.txt")) && rssHelp.exists());
		assertTrue(server.requests().stream().anyMatch(r -> r.uri.equals("/update.jsp?language=" + AppConfig.language)));
		assertEquals("<rss/>", new String(Files.readAllBytes(rssHelp.toPath())));

		// at start a newer version is offered a while later, with its change log: upgrade downloads it
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Faster pages", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(offer.isShowing());
		assertEquals(DownloadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.handleCommand(32779, null);
		// A second tab beside the start one, showing the page named by the "help" configuration
		// item.
		assertEquals(2, a.tabPanel.getTabCount());
		assertEquals(server.url("/help.html"), shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void laterOrCancelPutsTheOfferAway() {
		MxBrowserActivity a = start();
		// Set after start, so the offer built by the command reads them. new_version is one above
		// the running version.
		BrowserPreferences.getInstance().putInt("new_version", AppConfig.versionCode + 1);
		BrowserPreferences.getInstance().putString("new_version_url", server.url("/mx.apk"));
		a.handleCommand(32778, null);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(offer.isShowing());
		a.handleCommand(32778, null);
		offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back dismisses the offer just as the negative button does; neither one starts the
		// download.
		offer.onBackPressed();
		assertFalse(offer.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void feedbackFormOpensFilledWithTheDeviceDataAndRepliesAreFetchedAtStart() throws Exception {
		// init comes before getCheckUrl and getGetUrl, which the next lines rely on. Cutting the
		// server's base off leaves the path to serve.
		AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
		String base = server.url("");
		server.serve(AppConfig.getCheckUrl().substring(base.length()), "1");
		server.serve(AppConfig.getGetUrl().substring(base.length()), "[{\"msg_id\":\"7\",\"reply_date\":\"2012-05-01\","
				+ "\"feedback_content\":\"Pages are slow\",\"reply_content\":\"Fixed in 2.1\"}]");
		MxBrowserActivity a = start();
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserDbName());
		// Replies fetched at start are stored in the user's database, in the feedback table.
		await(() -> DatabaseUtils.queryNumEntries(db, "feedback") > 0);
		assertEquals("Fixed in 2.1", DatabaseUtils.stringForQuery(db, "SELECT reply_content FROM feedback WHERE msg_id='7'", null));

		a.handleCommand(32820, null);
		assertEquals(2, a.tabPanel.getTabCount());
		WebView web = web(a);
		String form = AppConfig.getFeedbackUrl();
		assertTrue(form.startsWith(server.url("/feedback.php?deviceid=")));
		assertEquals(form, shadowOf(web).getLastLoadedUrl());
		// No page really loads here, so the finish is signalled by hand. The client answers by
		// loading a javascript: URL that carries the device id.
		shadowOf(web).getWebViewClient().onPageFinished(web, form);
		String filled = shadowOf(web).getLastLoadedUrl();
		assertTrue(filled, filled.startsWith("javascript:") && filled.contains("'" + AppConfig.deviceId + "'"));
	}

	@Test
	public void serverNotificationShowsOverThePage() throws Exception {
		server.serve("/notice.txt", "New skins in the store");
		server.serve("/update.jsp", "<config><notification><item version=\"1\" url=\"" + server.url("/notice.txt") + "\"/></notification></config>");
		MxBrowserActivity a = start();
		TextView shown = null;
		// The message box is created only once the notice has been fetched, so it is polled for,
		// idling the looper each round.
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			shown = (TextView) a.findViewById(R.id.message_box_text);
		}
		assertEquals("New skins in the store", shown.getText().toString());
		assertTrue(shown.isShown());
	}
}
