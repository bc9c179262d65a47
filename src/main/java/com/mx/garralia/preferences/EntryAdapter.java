/*
 * Shows the choices of an ExListPreference as single-choice rows, checking the one at the
 * preference's selectedIndex. Checks are only redrawn on a data change, so a new selectedIndex
 * needs notifyDataSetChanged.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The choices of an ExListPreference, the chosen one checked.
 */
final class EntryAdapter extends BaseAdapter {
	final ExListPreference preference;
	final Context context;
	final CharSequence[] entries;

	EntryAdapter(ExListPreference preference, Context context, CharSequence[] entries) {
		this.preference = preference;
		this.context = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		// A preference without entries shows an empty list.
		return entries == null ? 0 : entries.length;
	}

	@Override
	public Object getItem(int position) {
		return entries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row gets the list's layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(entries[position]);
		text.setChecked(position == preference.selectedIndex);
		return convertView;
	}
}
