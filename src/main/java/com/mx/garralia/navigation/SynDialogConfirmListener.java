/*
 * Click listener that finishes the sync dialog activity with RESULT_OK, passing the intent given
 * at construction as result data.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;

final class SynDialogConfirmListener implements View.OnClickListener {

	final QuickdialSynDialogActivity activity;
	final Intent intent;

	SynDialogConfirmListener(QuickdialSynDialogActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void onClick(View view) {
		this.activity.setResult(QuickdialSynDialogActivity.RESULT_OK, this.intent);
		this.activity.finish();
	}
}
