package com.mx.garralia.cloud;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;

final class SelectContactClickListener implements View.OnClickListener {
	final MxCloudSendActivity activity;

	SelectContactClickListener(MxCloudSendActivity activity) {
		this.activity = activity;
	}

	// picks a phone number from the address book; onActivityResult takes request 0
	@Override
	public final void onClick(View v) {
		this.activity.startActivityForResult(new Intent(Intent.ACTION_PICK, CommonDataKinds.Phone.CONTENT_URI), 0);
	}
}
