/*
 * An array adapter over strings using the platform's single-choice row layout. Only the row whose
 * position equals the index given at construction is checked.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * The rows of a single-choice MxAlertDialog, the selected one checked.
 */
final class SingleChoiceAdapter extends ArrayAdapter<String> {
	private final int selected;

	SingleChoiceAdapter(Context context, String[] items, int selected) {
		super(context, android.R.layout.simple_list_item_single_choice, items);
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView text = (CheckedTextView) super.getView(position, convertView, parent);
		// The check state is set on every call because rows are recycled. A reused view would
		// otherwise keep the checkmark from its earlier position.
		text.setChecked(position == selected);
		return text;
	}
}
