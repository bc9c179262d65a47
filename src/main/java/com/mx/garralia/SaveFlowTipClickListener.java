/*
 * Dialog button handler for the save-flow tip. A ticked check box stores
 * save_flow_mode_is_show_tipmsg as true, and every click then calls the activity's
 * onSaveFlowTipDismissed.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class SaveFlowTipClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (checkBox.isChecked()) {
			// An unticked box writes nothing, so a true stored earlier is not cleared here.
			activity.getMxSharedPreferences().edit()
                    .putBoolean("save_flow_mode_is_show_tipmsg", true).commit();
		}
		activity.onSaveFlowTipDismissed();
	}

	SaveFlowTipClickListener(MxBrowserActivity mxbrowseractivity, CheckBox checkbox) {
		activity = mxbrowseractivity;
		checkBox = checkbox;
	}

	final CheckBox checkBox;
	final MxBrowserActivity activity;
}
