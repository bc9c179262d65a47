package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mx.garralia.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the settings screen and checks what reaches BrowserPreferences, the stored settings and
 * started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesPageTest {
	private ActivityController<BrowserPreferencesPage> controller;
	private BrowserPreferencesPage page;

	@Before
	public void open() {
		// the settings outlive a test: start each from none
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		// Initialised after clearing so that both singletons read the empty settings.
		BrowserPreferences.getInstance().init(RuntimeEnvironment.getApplication());
		AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(BrowserPreferencesPage.class).setup();
		page = controller.get();
	}

	// what the list dialog does when the user picks a value
	private static void choose(ListPreference p, String value) {
		Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
		// A listener returning false vetoes the value as the dialog would; with no listener the
		// value is always stored.
		if (listener == null || listener.onPreferenceChange(p, value)) {
			p.setValue(value);
		}
	}

	/**
	 * Taps the preference with key through the screen's root adapter. Fails if key is not on the
	 * top-level screen.
	 */
	private void click(String key) {
		PreferenceScreen screen = page.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			Object item = screen.getRootAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				screen.onItemClick(null, null, i, 0);
				// Lets the dialog or activity started by the tap come up before returning.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Depth-first search for the first view of cls whose text equals text; a null text matches
	 * any. When text is given, cls must be a TextView kind or the cast throws.
	 */
	private static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(String.valueOf(((android.widget.TextView) v).getText())))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void settingsChangeBrowserPreferencesAndTheScreen() {
		choose((ListPreference) page.findPreference("browser_screen_orientation_type"), "Landscape");
		assertEquals(ScreenOrientation.Landscape, BrowserPreferences.getInstance().screenOrientation);
		// The choice also changes the page's requested orientation at once.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

		ListPreference underline = (ListPreference) page.findPreference("hide_underline");
		choose(underline, "hide");
		assertEquals("Hide underlines", underline.getSummary().toString());
		choose((ListPreference) page.findPreference("sync_type"), "Manual");
		// The page's pause is expected to carry the underline and sync choices into
		// BrowserPreferences; they are read back only after it.
		controller.pause();
		assertEquals("hide", BrowserPreferences.getInstance().underlineMode);
		assertEquals(SyncMode.Manual, BrowserPreferences.getInstance().syncMode);
	}

	@Test
	public void restoreDefaultHomePage() {
		((EditTextPreference) page.findPreference("default_homepage_setting")).setText("http://a.example/");
		click("default_homepage_setting");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		EditText edit = find(content, EditText.class, null);
		assertEquals("http://a.example/", edit.getText().toString());
		find(content, Button.class, "Restore default home page").performClick();
		assertEquals("mx://home", edit.getText().toString());
		// The restored value is stored only once the dialog's OK is pressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("mx://home", page.getPreferenceScreen().getSharedPreferences().getString("default_homepage_setting", null));
		controller.pause();
		assertEquals("mx://home", BrowserPreferences.getInstance().homepage);
	}

	@Test
	public void setAsDefaultBrowserOpensTheSystemChooser() {
		// no default browser chosen yet: web links resolve to the system's chooser
		ResolveInfo chooserInfo = new ResolveInfo();
		chooserInfo.activityInfo = new ActivityInfo();
		chooserInfo.activityInfo.packageName = "android";
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE);
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(web, chooserInfo);
		click("set_default_browser");
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// The page answers by starting the system resolver so that the user can pick a default.
		assertEquals("com.android.internal.app.ResolverActivity", chooser.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, chooser.getAction());
	}

	@Test
	public void helpOpensTheHelpPage() {
		click("pref_help");
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(AppConfig.getInstance().getHelpUrl(), open.getDataString());
		// Help leaves the settings: the page finishes after opening the help url.
		assertTrue(page.isFinishing());
	}

	@Test
	public void upgradeOffersTheNewerVersion() {
		// Any version above versionCode makes the upgrade dialog offer it.
		BrowserPreferences.getInstance().putInt("new_version", AppConfig.versionCode + 1);
		// The url is only compared, as the data of the started activity.
		BrowserPreferences.getInstance().putString("new_version_url", "http://127.0.0.1:1/mx.apk");
		BrowserPreferences.getInstance().putString("new_version_changelog", "Faster pages");
		click("pref_upgrade");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(); // the dialog's buttons answer through its handler
		assertEquals("http://127.0.0.1:1/mx.apk", shadowOf(page).getNextStartedActivity().getDataString());

		// A second tap offers the upgrade again; the negative button just closes the dialog.
		click("pref_upgrade");
		Dialog later = ShadowDialog.getLatestDialog();
		((AlertDialog) later).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(!later.isShowing());
	}
}
