package com.mx.melberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	private final List<Integer> results = new ArrayList<Integer>();
	private LocalAccountServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new LocalAccountServer();
		server.addAccount("anna@example.com", "secret123");
		AccountManager.serverUrl = server.url() + "/%host%/%region%";
		// With these names the user database is the prefix plus "USER" plus the id: user 1000
		// gives "mxbrowser_USER1000.db". The default database is used when nobody is logged in.
		AccountManager.getInstance().init2(app, "mxbrowser_default.db", "mxbrowser_", "mxa");
		AccountManager2.registerUrl = server.url() + "/register";
		AccountManager.getInstance().setAccountListener(new AccountListener() {
			public void onResult(int code) {
			}

			public void onStatusChanged(int code) {
				// Only status changes are recorded; a successful login reports 1.
				results.add(code);
			}

			public void onStatusDone(int code) {
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Waits up to 200 x 50 ms, about 10 s, for count statuses. The 20 extra rounds, about 0.4 s,
	 * let the profile query that follows the login land.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 200 && results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void aLoginStoresTheUserAndSwitchesToItsDatabaseAndLogoutForgetsIt() throws Exception {
		AccountManager.getInstance().loginWithAccount("anna@example.com", "secret123");
		waitFor(1);
		assertEquals(1, (int) results.get(0));
		assertTrue(AccountManager.isLoggedIn());
		assertEquals("anna@example.com", AccountManager.getCurrentUser().account);
		assertEquals("anna@example.com", AccountManager.getCurrentUser().nickname);
		// The request list is the assertion message, so a failure shows what the server did see.
		assertTrue(server.requests.toString(), server.requests.contains("/profile.user/cn/mx3/query"));
		// the stored user: the auto-login entry and the remembered password
		assertTrue(AccountManager.getStoredAutoLogin(app).contains("anna@example.com"));
		assertEquals("secret123", AccountManager.getInstance().getPasswordByAccount("anna@example.com"));
		// the database switch broadcast names the user's own database
		Intent change = lastBroadcast(AccountManager.getInstance().getAccountChangeAction());
		assertEquals("mxbrowser_USER1000.db", change.getStringExtra(AccountManager.getInstance().getUserDbNameAction()));

		AccountManager.getInstance().logout();
		assertFalse(AccountManager.isLoggedIn());
		assertTrue(AccountManager.isCurrentUserAnonymous());
		assertFalse(AccountManager.getStoredAutoLogin(app).contains("anna@example.com"));
		assertEquals("mxbrowser_default.db", lastBroadcast(AccountManager.getInstance().getAccountChangeAction())
				.getStringExtra(AccountManager.getInstance().getUserDbNameAction()));
	}

	@Test
	public void registrationRefusesAnEmptyPasswordABadEmailAndAWeakPassword() throws Exception {
		final List<Integer> status = new ArrayList<Integer>();
		final List<String> registered = new ArrayList<String>();
		AccountManager2.getInstance().setCallback(new AccountCallback() {
			public void onStatus(int code) {
				status.add(code);
			}

			public void onCountryName(String name) {
			}

			public void onRegistered(String account, String password) {
				registered.add(account);
			}

			public void onFailure(int code) {
			}
		});
		// The statuses arrive in call order: 11 for the empty password, 55 for the bad email, then
		// 54 for the weak password.
		AccountManager2.getInstance().register("bob@example.com", "", "email");
		AccountManager2.getInstance().register("not-an-email", "secret123", "email");
		waitStatus(status, 2);
		AccountManager2.getInstance().register("bob@example.com", "abc", "email");
		waitStatus(status, 3);
		// None of the three may reach onRegistered.
		assertEquals(Arrays.asList(11, 55, 54), status);
		assertTrue(registered.isEmpty());
	}

	private void waitStatus(List<Integer> status, int count) throws InterruptedException {
		for (int i = 0; i < 200 && status.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Returns the latest matching broadcast, or null if none was sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}
}
