/*
 * Dialog button handler that calls the activity's onConfirmed only when the given check box is
 * ticked at click time; with the box unticked the click does nothing.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckBoxConfirmClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (checkBox.isChecked()) {
			activity.onConfirmed();
		}
	}

	CheckBoxConfirmClickListener(MxBrowserActivity mxbrowseractivity, CheckBox checkbox) {
		activity = mxbrowseractivity;
		checkBox = checkbox;
	}

	final CheckBox checkBox;
	final MxBrowserActivity activity;
}
