/*
 * Untitled dialog-style activity with confirm and cancel buttons, and the confirm listener
 * receives the launching intent. Back press and destruction both reset SynDialogHelper, so a back
 * press resets it twice.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;

public class QuickdialSynDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.quickdial_syn_dialog_layout);
		// setFinishOnTouchOutside exists from API 11; this check skips API 11 itself.
		if (AppConfig.sdkInt > 11) {
			setFinishOnTouchOutside(false);
		}

		Intent intent = getIntent();

		findViewById(R.id.quickbar_syndialog_confirm_btn).setOnClickListener(
				new SynDialogConfirmListener(this, intent));

		findViewById(R.id.quickbar_syndialog_cancel_btn).setOnClickListener(
				new SynDialogCancelListener(this));

	}

	@Override
	public void onBackPressed() {

		SynDialogHelper.getInstance();
		SynDialogHelper.reset();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		SynDialogHelper.getInstance();
		SynDialogHelper.reset();
		super.onDestroy();
	}

}
