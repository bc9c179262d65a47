/*
 * Adapts a list of FileEntry objects to rows of DownloadsItemView. The list is sorted in place
 * with ItemComparator whenever it is set, and getView binds each recycled or new row to the entry
 * at its position.
 */
package com.mx.garralia.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.cloud.filesync.FileEntry;

import java.util.ArrayList;
import java.util.Collections;

public final class DownloadsAdapter extends BaseAdapter {
    DownloadActivity activity;
    private ArrayList items;

    public DownloadsAdapter(DownloadActivity activity, ArrayList itms) {
        this.activity = activity;
        items = itms;
        // Sorting changes the caller's list, since items and itms are the same object.
        sortItems(itms);
    }

    private void sortItems(ArrayList lst) {
        Collections.sort(lst, new ItemComparator(this));
    }

    public final void setItems(ArrayList itms) {
        items = itms;
        sortItems(itms);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions double as ids, so ids change whenever setItems reorders the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        // Reuses convertView when the list recycles a row; otherwise a new row is inflated.
        if (convertView == null) {
            newView = new DownloadsItemView(activity, null);
        }
        DownloadsItemView listitemview = (DownloadsItemView) newView;
        listitemview.bind((FileEntry) getItem(position));
        return newView;
    }
}
