/*
 * Removes the contact at the row position captured when the row was bound, then refreshes the
 * list.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class ContactRemoveListener implements View.OnClickListener {
	final ContactListAdapter adapter;
	final int position;
	
	ContactRemoveListener(ContactListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
	    this.adapter.contacts.remove(position);
	    this.adapter.notifyDataSetChanged();
    }
}
