/*
 * Tests MxCloudSendActivity, the send-to-cloud screen, against a LocalServiceServer acting as
 * transfer, contacts and device server: contacts suggested in the contacts tab, refusal of an
 * empty recipient, what the transfer server receives for a link, a fetched image and a local file,
 * how the browser's menus open the screen, and the device tab's loader. The static URL fields on
 * MxFileTransfer, MxCloudSendActivity and CloudDeviceManager are set before MxBrowser.initialize,
 * since that call starts the cloud from the stored login. handedOver polls the server's recorded
 * requests and reads the stored file back from LocalFileSync.root to return what was handed over.
 */
package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.net.HttpClient;
import com.mx.melberio.AccountConfig;
import com.mx.melberio.AccountManager;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.service.LocalServiceServer;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CloudSendTest {

	@Test
	public void theContactsTabOffersThoseSentToBeforeALinkAndAnImageSentToAContactAreHandedToTheTransferServerAndNoRecipientIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().init(app); // as the start does first: the send screen's class reads the language once loaded
		LocalFileSync.root = Files.createTempDirectory("cloud").toFile();
		LocalServiceServer server = new LocalServiceServer();
		MxFileTransfer.transferUrl = server.url("/transfile/");
		MxCloudSendActivity.contactsUrl = server.url("/contacts/sendfile/get");
		CloudDeviceManager.deviceUrl = server.url("/device/"); // a device list that syncs: no refresh runs under the send screens
		// bob, to whom the user sent a text from the pad
		new HttpClient().post(server.url("/transfile/user"), "action=usnd&user=42&type=text&path=%2Fpad2%2Fa.txt&contacts=%5B%22bob%40example.com%22%5D");
		app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", CloudManagerTest.USER).commit();
		((MxBrowser) app).initialize(); // the program's start: the stored login starts the cloud, which fetches the contacts
		// The fetched contacts are stored in user 42's prefs; until that key exists, the contacts
		// tab would have nothing to offer.
		CloudPushTest.waitFor(() -> FileTypes.getPrefs(app, "42").contains("pref_cloud_contacts"));

		// "send to cloud" from a link's context menu
		Intent intent = new Intent(app, MxCloudSendActivity.class).putExtra("cloud.data_type", "link")
				.putExtra("cloud.data_content", "http://127.0.0.1/page");
		MxCloudSendActivity activity = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		activity.findViewById(R.id.shareFriends).performClick();
		// The earlier recipient is the first suggestion in the contact field's adapter.
		assertEquals("bob@example.com", ((CloudAutoCompleteTextView) activity.findViewById(R.id.inputContact)).getAdapter().getItem(0));
		// Sending with the contact field still empty shows the invalid-recipient toast and keeps
		// the screen open.
		activity.findViewById(R.id.send).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(app.getString(R.string.cloud_friends_phone_or_email_invalid), ShadowToast.getTextOfLatestToast());

		((TextView) activity.findViewById(R.id.inputContact)).setText("ann@example.com");
		activity.findViewById(R.id.send).performClick();
		// A valid address closes the screen once the send is handed off.
		assertTrue(activity.isFinishing());
		assertEquals("http://127.0.0.1/page", handedOver(server, "type=link"));

		// an image of a page, to the same contact: fetched, uploaded as a file, handed over
		server.serve("/pic.png", "PNG");
		AppConfig.downloadsDir = Files.createTempDirectory("dl") + "/";
		intent = new Intent(app, MxCloudSendActivity.class).putExtra("cloud.data_type", "image")
				.putExtra("cloud.data_content", server.url("/pic.png"));
		activity = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		activity.findViewById(R.id.shareFriends).performClick();
		((TextView) activity.findViewById(R.id.inputContact)).setText("ann@example.com");
		activity.findViewById(R.id.send).performClick();
		assertEquals("PNG", handedOver(server, "type=image"));

		// a picture on this tablet, its name with a space, to the same contact: sent as the file itself
		File pic = new File(Files.createTempDirectory("pics").toFile(), "my pic.png");
		Files.write(pic.toPath(), "PNG2".getBytes());
		intent = new Intent(app, MxCloudSendActivity.class).putExtra("cloud.data_type", "image")
				.putExtra("cloud.data_content", Uri.fromFile(pic).toString());
		activity = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		activity.findViewById(R.id.shareFriends).performClick();
		((TextView) activity.findViewById(R.id.inputContact)).setText("ann@example.com");
		activity.findViewById(R.id.send).performClick();
		// Searches the whole sync root for a path whose last name is "my pic.png", so the upload
		// kept the file name with its space.
		CloudPushTest.waitFor(() -> Files.walk(LocalFileSync.root.toPath()).anyMatch(f -> f.endsWith("my pic.png")));
		server.stop();
	}

	@Test
	public void onlyAPhoneContactHasItsCountryCodeSplitOff() {
		// An e-mail address stays whole and has no country part.
		ContactItem mail = new ContactItem("jean-luc@example.com", 1);
		assertEquals("jean-luc@example.com", mail.account);
		assertFalse(mail.hasCountry);
		// A phone number written with a leading code and a hyphen is split at the hyphen into
		// country "86" and the number.
		ContactItem phone = new ContactItem("86-13800000000", 1);
		assertEquals("86", phone.country);
		assertEquals("13800000000", phone.account);
	}

	/** what the transfer server was told to hand to ann (of type), as stored at the cloud */
	private static String handedOver(LocalServiceServer server, String type) throws Exception {
		LocalServiceServer.Request sent = null;
		for (int i = 0; i < 250 && sent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			for (LocalServiceServer.Request r : server.requests())
				if (r.uri.startsWith("/transfile/user") && r.bodyText().contains(type))
					sent = r;
		}
		assertTrue(sent.bodyText().contains("ann%40example.com"));
		// Takes the path parameter's value from the form body and decodes only %2F; for
		// "...&path=%2Fx%2Fy.png&..." it yields "/x/y.png" and the file read is 42/usnd/x/y.png
		// under the sync root.
		String path = sent.bodyText().replaceAll(".*&path=([^&]*).*", "$1").replace("%2F", "/");
		return new String(Files.readAllBytes(new File(LocalFileSync.root, "42/usnd" + path).toPath()));
	}

	@Test
	public void thePagesContextMenuAndTheFavouritesMenuOpenTheSendDialogWithTheLink() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", CloudManagerTest.USER).commit();
		// The account manager is set up with the stored user before the browser is built.
		AccountManager.getInstance().init2(app, null, null, AccountConfig.appName);
		AccountManager.getInstance().getUserDbName();
		MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get();
		ShadowLooper.idleMainLooper();
		MxWebClientView page = (MxWebClientView) browser.getViewManager().getCurrentClient();
		// An anchor hit-test result makes the long click treat the press as one on a link to
		// b.html.
		shadowOf(page.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:9/b.html"));
		page.onLongClick(page.getWebView());
		ShadowLooper.idleMainLooper();
		// The context menu shows in a popup window; its grid holds the menu items.
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.context_menu_grid_view);
		// Clicks the item by command id, not by position, so the menu's order does not matter.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MxMenuItemImpl) menu.getAdapter().getItem(i)).getCommandId() == R.id.send_link_to_device_menu_id)
				menu.performItemClick(null, i, i);
		Intent send = shadowOf(browser).getNextStartedActivity();
		assertEquals(MxCloudSendActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("link", send.getStringExtra("cloud.data_type"));
		// The screen is opened with the pressed link, not with the page's own address.
		assertEquals("http://127.0.0.1:9/b.html", send.getStringExtra("cloud.data_content"));

		browser.handleCommand(32875, null); // "send to my devices" in the favourites menu
		send = shadowOf(browser).getNextStartedActivity();
		assertEquals(MxCloudSendActivity.class.getName(), send.getComponent().getClassName());
		// From the favourites menu the screen gets the current page's address.
		assertEquals(page.getUrl(), send.getStringExtra("cloud.data_content"));
	}

	@Test
	public void whileTheUsersDevicesLoadTheDeviceTabShowsItsTurningLoader() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().init(app);
		app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", CloudManagerTest.USER).commit();
		// Port 0 picks a free port; the socket accepts nothing, so the device request does not get
		// an answer while the screen is checked, and the try block closes it at the end.
		try (ServerSocket silent = new ServerSocket(0)) { // a device server that has not answered yet
			CloudDeviceManager.deviceUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/device/";
			((MxBrowser) app).initialize(); // the stored login
			MxCloudSendActivity send = Robolectric.buildActivity(MxCloudSendActivity.class, new Intent(app, MxCloudSendActivity.class)
					.putExtra("cloud.data_type", "link").putExtra("cloud.data_content", "http://127.0.0.1/page")).setup().get();
			ListView devices = (ListView) send.findViewById(R.id.lvDeviceList);
			View loading = devices.getAdapter().getView(1, null, devices); // the row below the cloud disk, as the list shows it
			assertEquals(app.getString(R.string.dsnd_send_load_device_list), ((TextView) loading.findViewById(R.id.remote_device_name)).getText().toString());
			// The loading row's icon is an animation that is running, not a still image.
			assertTrue(((AnimationDrawable) ((ImageView) loading.findViewById(R.id.device_item_icon)).getDrawable()).isRunning());
		}
	}
}
