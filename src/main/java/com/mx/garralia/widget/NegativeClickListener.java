package com.mx.garralia.widget;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
	final MxAlertDialogBuilder builder;
	final MxAlertDialog dialog;

	NegativeClickListener(MxAlertDialogBuilder builder, MxAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Attached only when negativeListener was set; it runs with BUTTON_NEGATIVE before the
		// dialog is dismissed.
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog.dismiss();
	}
}
