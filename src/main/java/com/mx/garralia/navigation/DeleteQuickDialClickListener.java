/*
 * Handles the popup's uninstall button. QuickDialPopupProvider wires it to
 * btn_quickdial_plugin_uninstall. For an item whose source is 6, it reads that row's url from the
 * adapter cursor and passes it to MxHomeView.runAddon. It then closes the popup and records a
 * button tap.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class DeleteQuickDialClickListener implements View.OnClickListener {
    final QuickDialPopupProvider holder;
    
    DeleteQuickDialClickListener(QuickDialPopupProvider _holder) {
        super();
        holder = _holder;
    }

    @Override
    public final void onClick(View v) {
        // holder.position was stored by QuickDialPopupProvider.setPosition when the popup was set
        // up, so this refers to the tile the popup belongs to.
        int id = holder.homeView.getItemSource(holder.position);
        if (id == 6) {
            QuickDialAdapter adapter = holder.homeView.adapter;
            Cursor cursor = (Cursor) adapter.getItem(holder.position);
            String url = cursor.getString(cursor
                    .getColumnIndex("url"));
            MxHomeView.runAddon(url);
        }
        // The popup is dismissed for items of any source, including those where nothing else was
        // done.
        holder.homeView.gridView.dismissPopup();
        // userdata
        StatisticsManager
                .getInstance()
                .recordButtonTap(15, 1);
    }
}
