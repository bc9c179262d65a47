/*
 * Builds and handles the long-press menu of history rows. onCreateMxContextMenu picks a menu
 * resource from the row's adapter position and the view's itemCount. onMxMenuItemClick acts on the
 * chosen command using the row's view and its adapter id, which is the history row's _id. The
 * actions open the URL in a new tab, add a quick dial, delete one row or all rows, or start
 * BookmarkActivity with the title and URL.
 */
package com.mx.garralia.clientviews;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuListener;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxMenuInflater;

final class HistoryContextMenuListener implements ContextMenuListener {
	final MxHistoryClientView historyView;

	HistoryContextMenuListener(MxHistoryClientView historyView) {
		this.historyView = historyView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo info) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		switch (item.getCommandId()) {
		case R.id.open_new_tab_in_url: {

			// The URL is read back from the row's text view rather than from the cursor, so it
			// matches what the row shows.
			String url = ((TextView) menuInfo.targetView.findViewById(R.id.history_url)).getText().toString();
			if (!TextUtils.isEmpty(url)) {
				this.historyView.openNewUrl(url, true);
			}
		}
			break;

		case R.id.add_quick_open: {
			HistoryItemView itemView = (HistoryItemView) menuInfo.targetView;
			QuickDialDao.addQuickDial(this.historyView.getContext(),
					itemView.titleView.getText().toString(), itemView.urlView.getText().toString());
		}
			break;
		case R.id.history_delete: {
			SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
			// menuInfo.id comes from HistoryAdapter.getItemId, so only that row's _id is deleted;
			// the toast is shown after the reload.
			if (database.delete("history", "_id=?", new String[] { Long.toString(menuInfo.id) }) >= 0) {
				this.historyView.reload();
				this.historyView.showToastMessage(this.historyView.getActivity().getString(R.string.history_delete));
			}
		}
			break;
		case R.id.history_delete_all:
			// Nothing is deleted here; the confirm listener deletes only if OK is pressed.
			AlertDialog dialog = (new AlertDialog.Builder(this.historyView.getContext()))
					.setTitle(R.string.history_delete_dialog_title).setIcon(R.drawable.icon)
					.setMessage(R.string.history_delete_dialog_content)
					.setPositiveButton(R.string.ok, new HistoryClearConfirmListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			dialog.show();
			break;
		case R.id.add_to_bookmark: {
			CharSequence url = ((TextView) menuInfo.targetView.findViewById(R.id.history_url)).getText();
			CharSequence title = ((TextView) menuInfo.targetView.findViewById(R.id.history_title)).getText();
			Intent intent = new Intent();
			intent.setClass(this.historyView.getActivity(), BookmarkActivity.class);
			intent.putExtra("new", true);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			this.historyView.getActivity().startActivity(intent);
		}
		default: {

		}
		}

	}

	@Override
	public final boolean onCreateMxContextMenu(ContextMenuView menu, View view, ContextMenu.ContextMenuInfo info) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		// Header rows have id -1 and get no items, though true is still returned.
		if (menuInfo.id != -1L) {
			MxMenuInflater inflater = new MxMenuInflater(this.historyView.getContext());
			// Rows at positions 1 to itemCount belong to the last-opened group and get
			// history_contextmenu2; every other row gets history_contextmenu. With itemCount 2,
			// positions 1 and 2 use the second menu and position 4 uses the first.
			if (this.historyView.itemCount == 0) {
				inflater.inflate(R.xml.history_contextmenu, menu);
			} else if (menuInfo.position > this.historyView.itemCount) {
				inflater.inflate(R.xml.history_contextmenu, menu);
			} else {
				inflater.inflate(R.xml.history_contextmenu2, menu);
			}
		}

		return true;
	}
}
