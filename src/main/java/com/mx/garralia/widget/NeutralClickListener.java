package com.mx.garralia.widget;

import android.content.DialogInterface;
import android.view.View;

final class NeutralClickListener implements View.OnClickListener {
	final MxAlertDialogBuilder builder;
	final MxAlertDialog dialog;

	NeutralClickListener(MxAlertDialogBuilder builder, MxAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Attached only when neutralListener was set; it runs with BUTTON_NEUTRAL before the
		// dialog is dismissed.
		builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
		dialog.dismiss();
	}
}
