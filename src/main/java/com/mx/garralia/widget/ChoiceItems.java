package com.mx.garralia.widget;

import android.content.DialogInterface.OnClickListener;
import android.widget.ListAdapter;

/**
 * The list of an MxAlertDialog: its adapter, the preselected row (-1: none) and the listener told of a choice.
 */
final class ChoiceItems {
	private final ListAdapter adapter;
	private final int selection;
	final OnClickListener listener;

	ChoiceItems(ListAdapter adapter, int selection, OnClickListener listener) {
		this.adapter = adapter;
		this.selection = selection;
		this.listener = listener;
	}

	final ListAdapter getAdapter() {
		return adapter;
	}

	final int getSelection() {
		return selection;
	}
}
