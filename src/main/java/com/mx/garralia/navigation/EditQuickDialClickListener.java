/*
 * Opens MxAddManuallyActivity to edit the quick dial item the popup belongs to. It passes the
 * item's title, url and _id, read from the adapter cursor, as extras and sets an edit action. It
 * then closes the popup and records a button tap.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class EditQuickDialClickListener implements View.OnClickListener {
    final QuickDialPopupProvider holder;
    
    EditQuickDialClickListener(QuickDialPopupProvider _holder) {
        super();
        holder = _holder;
    }

    @Override
    public final void onClick(View v) {
        QuickDialAdapter adapter = holder.homeView.adapter;
        // CursorAdapter.getItem moves the adapter's cursor to that row, so the column reads below
        // return this item's values.
        Cursor cursor = (Cursor) adapter.getItem(holder.position);
        Intent addManuallyIntent = new Intent(holder.homeView.getContext(), 
                MxAddManuallyActivity.class);
        addManuallyIntent.putExtra("title",
                cursor.getString(cursor
                        .getColumnIndex("title")));
        addManuallyIntent.putExtra("url",
                cursor.getString(cursor.getColumnIndex("url")));
        // The row's _id is sent as an int extra alongside title and url.
        addManuallyIntent.putExtra("id",
                cursor.getInt(cursor.getColumnIndex("_id")));
        addManuallyIntent.setAction("com.mx.quickdial.EDIT_QUICKDIAL");
        holder.homeView.getContext().startActivity(addManuallyIntent);
        // Dismissed only after startActivity, so the popup closes whether or not the editor is
        // already showing.
        holder.homeView.gridView.dismissPopup();
        // userdata
        StatisticsManager.getInstance()
                .recordButtonTap(15, 1);
    }
}
