package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebIconDatabase;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.braretro.DatabaseManager;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxListView;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookmarkActivityTest.ShadowWebIconDatabase.class)
public class BookmarkActivityTest {

	/** Robolectric has no WebView provider; a device's WebView (4.4 on) gives an icon database whose calls do nothing */
	@Implements(WebIconDatabase.class)
	public static class ShadowWebIconDatabase {
		/**
		 * Each call returns a new instance whose methods do nothing, so no icon state is kept
		 * between calls.
		 */
		@Implementation
		protected static WebIconDatabase getInstance() {
			return new WebIconDatabase() {
				public void open(String path) {}
				public void close() {}
				public void removeAllIcons() {}
				public void requestIconForPageUrl(String url, IconListener listener) {}
				public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) {}
				public void retainIconForPageUrl(String url) {}
				public void releaseIconForPageUrl(String url) {}
			};
		}
	}

	@Before
	public void startBrowser() {
		// The shared DatabaseManager can still hold databases opened by an earlier test; closing
		// them first makes initialize open this test's.
		DatabaseManager.getInstance().closeAll();
		// the program's start sets the databases up (the main screen calls this first)
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		ShadowLooper.idleMainLooper();
		// A static that otherwise keeps the folder opened by an earlier test; 0 is the root
		// folder.
		BookmarkClientView.currentFolderId = 0;
	}

	private static BookmarkActivity open(Intent intent) {
		BookmarkActivity a = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
		// Runs work the activity posted during start-up before the test inspects it.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		// Only shown views count, so the list or editor visible now is found rather than a hidden
		// one.
		if (cls.isInstance(v) && v.isShown()) {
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

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every row must have a bm_item_title view, or this throws.
			out.add(((TextView) row.findViewById(R.id.bm_item_title)).getText().toString());
		}
		return out;
	}

	private static int indexOf(ListView list, String title) {
		return titles(list).indexOf(title);
	}

	/**
	 * Simulates choosing a context-menu entry. The proxy answers only getCommandId and returns
	 * null for every other method, so a call to any other method with a primitive return type
	 * would throw.
	 */
	private static void menu(MxListView list, String title, final int command) {
		int pos = indexOf(list, title);
		View row = list.getAdapter().getView(pos, null, list);
		MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[] { MenuItem.class },
				(p, m, a) -> "getCommandId".equals(m.getName()) ? command : null);
		list.onMxMenuItemClick(item, new AdapterView.AdapterContextMenuInfo(row, pos, list.getAdapter().getItemId(pos)));
		ShadowLooper.idleMainLooper();
	}

	private static long parentOf(String title) {
		Cursor c = BookmarkDb.searchBookmarks(title);
		try {
			// -1 means no bookmark matched, which the tests read as "not stored".
			return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow("parent")) : -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void showsTheFoldersAndBookmarksOfTheDatabaseAndOpensAFolder() {
		long folder = BookmarkDb.addFolder("News", 0);
		BookmarkDb.addBookmark("Example", "http://example.com/", 0);
		BookmarkDb.addBookmark("Inner page", "http://inner.example/", folder);
		BookmarkActivity a = open(new Intent());
		MxListView list = find(a.getWindow().getDecorView(), MxListView.class);
		assertTrue(titles(list).contains("News"));
		assertTrue(titles(list).contains("Example"));
		int pos = indexOf(list, "News");
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, folder);
		// Inside the folder the list holds only that folder's children.
		assertEquals("[Inner page]", titles(list).toString());
		// a bookmark opens in the browser
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		Intent opened = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_URL", opened.getAction());
		assertEquals("http://inner.example/", opened.getDataString());
	}

	@Test
	public void addsTheCurrentPageAndRefusesAnEmptyTitle() {
		Intent intent = new Intent().putExtra("new", true).putExtra("url", "http://page.example/").putExtra("title", "A page");
		BookmarkActivity a = open(intent);
		EditText title = (EditText) a.findViewById(R.id.bm_title_edit);
		assertEquals("A page", title.getText().toString());
		assertEquals("http://page.example/", ((EditText) a.findViewById(R.id.bm_url_edit)).getText().toString());
		// With an empty title, OK must set an error and store nothing.
		title.setText("");
		a.findViewById(R.id.bm_ok).performClick();
		assertNotNull(title.getError());
		assertEquals(-1, parentOf("page.example"));
		title.setText("A page");
		a.findViewById(R.id.bm_ok).performClick();
		// Stored under the root, 0, because currentFolderId was reset before the test.
		assertEquals(0, parentOf("page.example"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void newFolderEditMoveAndDelete() {
		BookmarkDb.addBookmark("Movable", "http://movable.example/", 0);
		BookmarkActivity a = open(new Intent());
		a.findViewById(R.id.bm_newfolder).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) a.findViewById(R.id.bm_title_edit)).setText("Work");
		a.findViewById(R.id.bm_ok).performClick();
		ShadowLooper.idleMainLooper();
		long folder = BookmarkDb.findFolderIdByTitle("Work");
		// Above 0, because 0 is the root.
		assertTrue(folder > 0);

		MxListView list = find(a.getWindow().getDecorView(), MxListView.class);
		assertTrue(titles(list).contains("Work"));
		menu(list, "Movable", R.id.bm_edit);
		((EditText) a.findViewById(R.id.bm_title_edit)).setText("Moved");
		MxSpinner spinner = (MxSpinner) a.findViewById(R.id.list_fav_folder);
		// The first child of the spinner's popup is its dropdown list; the row whose id is the new
		// folder's id is clicked.
		ListView dropdown = (ListView) ((ViewGroup) spinner.popup.getContentView()).getChildAt(0);
		for (int i = 0; i < dropdown.getAdapter().getCount(); i++) {
			if (dropdown.getAdapter().getItemId(i) == folder) {
				dropdown.performItemClick(dropdown.getAdapter().getView(i, null, dropdown), i, folder);
			}
		}
		a.findViewById(R.id.bm_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(folder, parentOf("movable.example"));

		// Looked up again, since the editor was shown in place of the list.
		list = find(a.getWindow().getDecorView(), MxListView.class);
		menu(list, "Work", R.id.bm_delete);
		assertEquals(-1, indexOf(list, "Work"));
		// Deleting the folder also removes the bookmark moved into it.
		assertEquals(-1, parentOf("movable.example"));
	}
}
