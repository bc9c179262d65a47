/*
 * Opens a clicked history row's URL in a new tab. The URL comes from the row's text view, and the
 * click is ignored when the URL is empty or the id is -1, the id HistoryAdapter gives header rows.
 */
package com.mx.garralia.clientviews;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener{
	
	final MxHistoryClientView historyView;
	HistoryItemClickListener(MxHistoryClientView historyView) {
		this.historyView = historyView;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		TextView urlView = (TextView)view.findViewById(R.id.history_url);
		String url = urlView.getText().toString();
		if(!TextUtils.isEmpty(url) && id != -1L) {
			this.historyView.openNewUrl(url, true);
		}

	}
}
