/*
 * Clears all history when its dialog button is clicked. A delete with no where clause removes
 * every row of the history table, then the last-opened grouping is reset and the view reloads.
 */
package com.mx.garralia.clientviews;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;

final class HistoryClearDialogListener implements DialogInterface.OnClickListener{
	final MxHistoryClientView historyView;
	
	HistoryClearDialogListener(MxHistoryClientView historyView)
	{
		this.historyView = historyView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getUserDatabase();
		if(database.delete("history", null, null) >= 0) {
			historyView.adapter.resetLastOpened();
			historyView.reload();
		}

	}
}
