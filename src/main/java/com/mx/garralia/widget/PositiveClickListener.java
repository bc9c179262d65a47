package com.mx.garralia.widget;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
	final MxAlertDialogBuilder builder;
	final MxAlertDialog dialog;

	PositiveClickListener(MxAlertDialogBuilder builder, MxAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Attached only when positiveListener was set; it runs with BUTTON_POSITIVE before the
		// dialog is dismissed.
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}
}
