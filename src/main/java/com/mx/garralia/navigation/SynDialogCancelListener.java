/*
 * Click listener that finishes the sync dialog activity with RESULT_CANCELED and no result data.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class SynDialogCancelListener implements View.OnClickListener {

	final QuickdialSynDialogActivity activity;

	SynDialogCancelListener(QuickdialSynDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.setResult(QuickdialSynDialogActivity.RESULT_CANCELED);
		this.activity.finish();
	}
}
