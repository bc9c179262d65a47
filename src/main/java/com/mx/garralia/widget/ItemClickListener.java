package com.mx.garralia.widget;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final MxAlertDialogBuilder builder;
	final MxAlertDialog dialog;

	ItemClickListener(MxAlertDialogBuilder builder, MxAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Lists built without a listener only close the dialog; any tap dismisses it after the
		// listener runs.
		if (builder.choiceItems.listener != null) {
			builder.choiceItems.listener.onClick(dialog, position);
		}
		dialog.dismiss();
	}
}
