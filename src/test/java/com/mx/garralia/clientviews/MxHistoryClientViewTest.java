package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.braretro.DatabaseManager;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxListView;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.HistoryManager;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxHistoryActivity;
import com.mx.garralia.tablet.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MxHistoryClientViewTest {

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter row must be a HistoryItemView; each entry is the title, a space and
			// the shown time.
			HistoryItemView row = (HistoryItemView) list.getAdapter().getView(i, null, list);
			out.add(row.titleView.getText() + " " + row.timeView.getText());
		}
		return out;
	}

	private static void menu(MxListView list, int pos, final int command) {
		// Same technique as in the bookmark test: the proxy answers only getCommandId.
		MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[] { MenuItem.class },
				(p, m, a) -> "getCommandId".equals(m.getName()) ? command : null);
		View row = list.getAdapter().getView(pos, null, list);
		list.onMxMenuItemClick(item, new AdapterView.AdapterContextMenuInfo(row, pos, list.getAdapter().getItemId(pos)));
	}

	@Test
	public void listsVisitsByDayOpensDeletesAndClears() {
		// the framework's clock starts in 1970 under Robolectric; the program stamps visits with the real time
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		DatabaseManager.getInstance().closeAll();
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		HistoryManager.addVisit("http://old.example/", "Old");
		ContentValues day = new ContentValues();
		// GregorianCalendar months count from 0, so 2 is March; the day is shown below as "03-04".
		day.put("last_visit", new GregorianCalendar(2012, 2, 4, 10, 0).getTimeInMillis());
		// Moves the first visit to an older day after it was recorded, so the two visits fall on
		// different days.
		BrowserDatabaseHelper.getInstance().getUserDatabase().update("history", day, "url='http://old.example/'", null);
		HistoryManager.addVisit("http://today.example/", "Today");

		MxHistoryActivity a = Robolectric.buildActivity(MxHistoryActivity.class, new Intent()).setup().get();
		ShadowLooper.idleMainLooper();
		MxListView list = (MxListView) a.findViewById(R.id.history_list);
		// The newest visit comes first; a visit from today shows its time (HH:mm), an older one
		// its date (MM-dd).
		assertEquals("Old 03-04", rows(list).get(1));
		assertTrue(rows(list).get(0).matches("Today \\d\\d:\\d\\d"));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		assertEquals("http://old.example/", shadowOf(a).getNextStartedActivity().getDataString());

		menu(list, 1, R.id.history_delete);
		assertEquals(1, list.getAdapter().getCount());

		menu(list, 0, R.id.history_delete_all);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
	}
}
