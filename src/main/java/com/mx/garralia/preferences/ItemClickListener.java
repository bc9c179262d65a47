/*
 * Handles a tap on a choice by moving the check mark and mapping the position to its entry value.
 * The value is stored only when no change listener is set or the listener accepts it. The dialog
 * closes either way.
 */
package com.mx.garralia.preferences;

import android.preference.Preference;
import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final ExListPreference preference;
	final EntryAdapter adapter;

	ItemClickListener(ExListPreference preference, EntryAdapter adapter) {
		this.preference = preference;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		preference.selectedIndex = position;
		adapter.notifyDataSetChanged();
		String value = preference.getEntryValues()[position].toString();
		Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
		// If the listener rejects the value, the check has already moved, but the stored value
		// stays as it was.
		if (listener == null || listener.onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
		preference.getDialog().dismiss();
	}
}
