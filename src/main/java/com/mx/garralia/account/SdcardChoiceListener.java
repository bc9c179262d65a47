/*
 * Handles a storage choice from a dialog: dismisses it, shows an error toast and stops if external
 * storage is not mounted, and otherwise maps item 0 to chooseFirst and item 1 to chooseSecond on
 * the activity's sdcardChooser.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

final class SdcardChoiceListener implements DialogInterface.OnClickListener {
	
	final AccountActivity activity;

	SdcardChoiceListener(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dialog is dismissed first, so it closes even when the storage check fails.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
    		Toast.makeText(activity, activity.getString(R.string.sdcard_write_error), Toast.LENGTH_LONG).show();
    		return;
    	}
		
		// Any other index is ignored.
		switch(which){
			case 0:
				activity.sdcardChooser.chooseFirst();
				break;
			case 1:
				activity.sdcardChooser.chooseSecond();
				break;
			default:
				break;
		}
	}

}
