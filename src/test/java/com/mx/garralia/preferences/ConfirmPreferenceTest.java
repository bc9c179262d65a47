package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.mx.braretro.DatabaseManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.HistoryManager;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;
import com.mx.melberio.AccountInfo;
import com.mx.melberio.AccountManager;
import com.mx.melberio.LocalAccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPreferenceTest {

	@Test
	public void clearHistoryConfirmedInSettingsEmptiesTheHistory() {
		// Closes the open databases so that initialize() opens them afresh for this test.
		DatabaseManager.getInstance().closeAll();
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		HistoryManager.addVisit("http://127.0.0.1/a", "A");
		// Exactly one row, so the history starts from none here.
		assertEquals(1, DatabaseUtils.queryNumEntries(BrowserDatabaseHelper.getInstance().getUserDatabase(), "history"));

		Dialog dialog = confirm("privacy_clear_history");

		assertEquals(0, DatabaseUtils.queryNumEntries(BrowserDatabaseHelper.getInstance().getUserDatabase(), "history"));
		// Confirming also closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clearAllDataConfirmedBySignedInUserSignsOut() throws Exception {
		LocalAccountServer server = new LocalAccountServer();
		server.addAccount("anna@example.com", "secret123");
		// Account requests go to the local server, which knows only this account.
		AccountManager.serverUrl = server.url() + "/%host%/%region%";
		DatabaseManager.getInstance().closeAll();
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		AccountManager.getInstance().loginWithAccount("anna@example.com", "secret123");
		// Login completes asynchronously: wait up to 200 × 50 ms = 10 s, idling the looper so its
		// result is delivered.
		for (int i = 0; i < 200 && !AccountInfo.getInstance().isLoggedIn(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(AccountInfo.getInstance().isLoggedIn());

		confirm("privacy_clear_all");
		// Clearing all data also signs the user out.
		assertFalse(AccountInfo.getInstance().isLoggedIn());
		server.stop();
	}

	/** opens the settings, taps the preference of key and confirms its dialog */
	private static Dialog confirm(String key) {
		BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();
		PreferenceScreen screen = page.getPreferenceScreen();
		// The loop does not stop at the first match, so a key repeated on the top-level screen
		// would be tapped more than once.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			Object item = screen.getRootAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		// Lets the tap's dialog show before it is looked up.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_dialog_ok).performClick();
		// Runs the work that OK posted before the caller checks its effect.
		ShadowLooper.idleMainLooper();
		return dialog;
	}
}
