package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.mx.braretro.DatabaseManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.HistoryManager;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;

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
		DatabaseManager.getInstance().closeAll();
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		HistoryManager.addVisit("http://127.0.0.1/a", "A");
		assertEquals(1, DatabaseUtils.queryNumEntries(BrowserDatabaseHelper.getInstance().getUserDatabase(), "history"));

		BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();
		PreferenceScreen screen = page.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			Object item = screen.getRootAdapter().getItem(i);
			if (item instanceof Preference && "privacy_clear_history".equals(((Preference) item).getKey())) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(0, DatabaseUtils.queryNumEntries(BrowserDatabaseHelper.getInstance().getUserDatabase(), "history"));
		assertFalse(dialog.isShowing());
	}
}
