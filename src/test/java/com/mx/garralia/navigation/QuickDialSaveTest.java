package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The add form is driven through its own widgets, and the tile store is read back through
 * QuickDialDao.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDialSaveTest {

	@Before
	public void initBrowser() {
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
	}

	/**
	 * Opens the form with intent, fills both fields and taps OK. Callers use isFinishing to tell
	 * whether the entry was accepted.
	 */
	private MxAddManuallyActivity open(Intent intent, String title, String url) {
		MxAddManuallyActivity a = Robolectric.buildActivity(MxAddManuallyActivity.class, intent).setup().get();
		a.titleEdit.setText(title);
		a.urlEdit.setText(url);
		a.findViewById(R.id.qd_ok).performClick();
		return a;
	}

	private MxAddManuallyActivity add(String title, String url) {
		// as AddManuallyClickListener (the add screen's "manually" entry) sends it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxAddManuallyActivity.class);
		intent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
		return open(intent, title, url);
	}

	@Test
	public void addScreenOpensTheManualFormWhichRefusesAnEmptyTitle() {
		MxAddActivity add = Robolectric.buildActivity(MxAddActivity.class).setup().get();
		add.findViewById(R.id.add_from_self).performClick();
		Intent form = shadowOf(add).getNextStartedActivity();
		assertEquals(MxAddManuallyActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("com.mx.quickdial.ADD_QUICKDIAL", form.getAction());
		// The form reached from the add screen refuses an empty title too, so it stays open.
		assertFalse(open(form, "", "example.org").isFinishing());
	}

	@Test
	public void emptyTitleOrUrlIsRefused() {
		// A title of only spaces counts as empty.
		MxAddManuallyActivity a = add("  ", "example.org");
		assertFalse(a.isFinishing());
		assertNotNull(a.titleEdit.getError());
		a = add("Example", "");
		assertFalse(a.isFinishing());
		assertNotNull(a.urlEdit.getError());
		// Neither refused entry may reach the store, not even with the http prefix added.
		assertFalse(QuickDialDao.existsUrl("http://example.org"));
	}

	@Test
	public void addStoresTileWithHttpPrefixAndEditUpdatesIt() {
		MxAddManuallyActivity a = add("Example", "example.org");
		assertTrue(a.isFinishing());
		assertTrue(QuickDialDao.existsUrl("http://example.org"));

		Cursor c = QuickDialDao.queryByLanguage(AppConfig.getInstance().getLanguage2());
		// Stays -1 if no row matches; the edit would then hit no row and the title check below
		// fails.
		int id = -1;
		while (c.moveToNext()) {
			if ("http://example.org".equals(c.getString(c.getColumnIndex("url")))) {
				id = c.getInt(c.getColumnIndex("_id"));
			}
		}
		c.close();
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), MxAddManuallyActivity.class);
		edit.setAction("com.mx.quickdial.EDIT_QUICKDIAL");
		edit.putExtra("title", "Example");
		edit.putExtra("url", "http://example.org");
		// The id picks which row the edit replaces; title and url only fill the form.
		edit.putExtra("id", id);
		assertTrue(open(edit, "Renamed", "http://example.org").isFinishing());
		c = QuickDialDao.queryByLanguage(AppConfig.getInstance().getLanguage2());
		String title = null;
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("_id")) == id) {
				title = c.getString(c.getColumnIndex("title"));
			}
		}
		c.close();
		assertEquals("Renamed", title);
	}
}
