/*
 * Backs the friends contact list with an in-memory list of formatted recipient strings, capped at
 * five entries. addContact checks and normalizes input through the activity before adding it. Rows
 * reuse ContactItemView instances, and each row's delete button removes its entry by position
 * through ContactRemoveListener.
 */
package com.mx.garralia.cloud;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

import java.util.ArrayList;

final class ContactListAdapter extends BaseAdapter {
	/**
	 * Formatted recipient strings in display order; a position doubles as the item id.
	 */
	ArrayList contacts;
	final MxCloudSendActivity activity;

	ContactListAdapter(MxCloudSendActivity activity) {
		this.contacts = new ArrayList();
		
	    this.activity = activity;
    }
	
	public final int getCount() {
	    return this.contacts.size();
    }

	public final Object getItem(int position) {
	    return this.contacts.get(position);
    }

	public final long getItemId(int position) {
	    return position;
    }

	public final View getView(int position, View convertView, ViewGroup parent) {
	    ContactItemView itemView;
	    if(convertView == null) {
	    	// The activity serves as both the owner and the Context used for inflation.
	    	itemView = new ContactItemView(this.activity, this.activity);
	    } else {
	    	itemView = (ContactItemView)convertView;
	    }
	    
	    itemView.setId(position);
	    itemView.nameView.setText((CharSequence) contacts.get(position));
	    // A fresh listener is bound on every call, so the captured position matches the row a
	    // recycled view now shows.
	    itemView.deleteButton.setOnClickListener(new ContactRemoveListener(this, position));
	    itemView.setOnClickListener(null);
	    return itemView;
    }
	
	/**
	 * Returns true only when an entry was added. At five entries, or when the input cannot be
	 * formatted, or when it is a duplicate after formatting, it shows a toast and leaves the list
	 * unchanged. Blank input returns false without a toast unless the cap is already reached.
	 */
	public final boolean addContact(String s) {
		if(getCount() >= 5) {
			Toast.makeText(this.activity.getApplicationContext(), 
					this.activity.getResources().getString(R.string.cloud_friends_max_contacts_toast, String.valueOf(5)), 
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!TextUtils.isEmpty(s)) {
			String s1 = this.activity.formatRecipient(s);
			if(TextUtils.isEmpty(s1)) {
				Toast.makeText(this.activity, 
						this.activity.getResources().getString(R.string.cloud_friends_phone_or_email_invalid), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// Duplicates are compared in formatted form, so two inputs that format to the same
			// string count as one contact.
			if(contacts.contains(s1)) {
				Toast.makeText(this.activity.getApplicationContext(), 
						this.activity.getResources().getString(R.string.cloud_friends_contact_exist), 
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				this.contacts.add(s1);
				notifyDataSetChanged();
				return true;
			}
		} else {
			return false;
		}
	}
}
