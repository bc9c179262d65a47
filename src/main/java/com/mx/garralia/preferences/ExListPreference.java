/*
 * Shows a list setting's entries in a custom dialog layout instead of the stock list. Each time
 * the dialog is prepared, it recomputes selectedIndex from the stored value and passes the
 * preference and its entries to an EntryAdapter and an ItemClickListener, with a
 * DismissClickListener on the cancel button.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class ExListPreference extends ListPreference {

	

	
	/**
	 * Package-visible index of the current value among the entry values; it is -1 until the dialog
	 * is first prepared, and findIndexOfValue also returns -1 when the value matches no entry.
	 */
	int selectedIndex;
	
	public ExListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedIndex = -1;
	
		Log.i("ExListPreference", "ExListPreference getDepency=" + getDependency());

	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// Recomputed on every preparation so the dialog reflects the value stored at the moment it
		// opens.
		selectedIndex = findIndexOfValue(getValue());

		Log.i("ExListPreference", "mSelectedIndex = " + selectedIndex + ";getKey=" + getKey() + ";getValue=" + getValue());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.ex_list_preference_dialog, null);

		TextView title = (TextView) view.findViewById(R.id.ex_list_title);
		title.setText(getDialogTitle());

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		EntryAdapter ea = new EntryAdapter(this, getContext(), getEntries());
		lv.setAdapter(ea);		
		lv.setOnItemClickListener(new ItemClickListener(this,ea));
		
		// Nulling the stock buttons and title leaves only the custom layout's title and cancel
		// button.
		builder.setNegativeButton(null, null);		
		builder.setPositiveButton(null, null);
		builder.setTitle(null);
		
		builder.setInverseBackgroundForced(true);	
		builder.setView(view);
		
		view.findViewById(R.id.ex_list_cancel).setOnClickListener(new DismissClickListener(this));

	}
	
	
	
	
	


	
}
