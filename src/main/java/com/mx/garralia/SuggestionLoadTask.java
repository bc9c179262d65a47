/*
 * Background task that fetches search-engine suggestions for one query through
 * adapter.search(query, false). On the UI thread it appends them after the history matches.
 * SuggestionMessageHandler starts it.
 */
package com.mx.garralia;

import android.os.AsyncTask;

import java.util.List;

// Async task for loading suggestions in background
final class SuggestionLoadTask extends AsyncTask{
		final AutoCompleteAdapter adapter;

		private SuggestionLoadTask(AutoCompleteAdapter adapter){
			this.adapter = adapter;
		}

		SuggestionLoadTask(AutoCompleteAdapter adapter, byte b){
			this(adapter);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			List result = null;
			// execute is called with a String[], so the varargs array is that String[] and the
			// cast holds.
			String[] paramString = (String[])params;
			if(paramString != null && paramString.length > 0){
				String query = paramString[0];
				result = this.adapter.search(query, false);
			}
			return result;
		}

		@Override
		protected final void onPostExecute(Object results) {
			List items = (List)results;
			// Null or empty results leave the adapter untouched, so the history list stays as it
			// is.
			if(items != null && items.size() > 0){
				this.adapter.addItems(items);
				this.adapter.notifyDataSetChanged();
			}
		}
	}
