/*
 * Gathers the recipient list, including a valid entry still typed in the box, into a JSON array
 * and passes it with the message text to the activity's send. An empty list only shows a toast.
 */
package com.mx.garralia.cloud;

import android.view.View;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

import org.json.JSONArray;

final class SendClickListener implements View.OnClickListener {
	final MxCloudSendActivity activity;

	SendClickListener(MxCloudSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// a recipient still in the input box counts too
		String pending = this.activity.inputContactView.getText().toString();
		// A rejected pending entry stays in the box and is not sent.
		if(pending.trim().length() > 0 && this.activity.contactListAdapter.addContact(pending.trim()))
			this.activity.inputContactView.setText(null);
		if(this.activity.contactListAdapter.getCount() == 0) {
			Toast.makeText(this.activity, R.string.cloud_friends_phone_or_email_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray contacts = new JSONArray();
		for(int i = 0; i < this.activity.contactListAdapter.getCount(); i++)
			contacts.put(this.activity.contactListAdapter.getItem(i));
		this.activity.sendToContacts(contacts, this.activity.messageEditText.getText().toString());
	}
}
