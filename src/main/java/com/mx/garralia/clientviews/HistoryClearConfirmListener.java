/*
 * Handles the OK button of the clear-all dialog built by the context menu listener. It deletes
 * every history row, drops the last-opened grouping and reloads the list through the listener's
 * view.
 */
package com.mx.garralia.clientviews;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;

final class HistoryClearConfirmListener implements DialogInterface.OnClickListener{
	final HistoryContextMenuListener owner;
	HistoryClearConfirmListener(HistoryContextMenuListener owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
		if(database.delete("history", null, null) >= 0) {
			owner.historyView.adapter.resetLastOpened();
			owner.historyView.reload();
		}
	}
}
