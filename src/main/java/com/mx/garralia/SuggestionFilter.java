/*
 * Filter behind AutoCompleteAdapter. performFiltering runs on the filter's worker thread and gets
 * history matches from adapter.search, which also schedules the delayed engine lookup.
 * publishResults then replaces the adapter's items on the UI thread and notifies once.
 */
package com.mx.garralia;

import android.widget.Filter;

import java.util.List;

final class SuggestionFilter extends Filter{
		final AutoCompleteAdapter adapter;

		SuggestionFilter(AutoCompleteAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null constraint yields empty results, and publishResults then clears the list
			// through setItems(null).
			if(constraint != null){
				String key = constraint.toString();
				List newValues = this.adapter.search(key, true);
				if(newValues != null){
					results.count = newValues.size();
					results.values = newValues;
				}
			}
			return results;
		}

		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results) {
			this.adapter.setItems((List)results.values);
			this.adapter.notifyDataSetChanged();
		}

		@Override
		public final CharSequence convertResultToString(Object resultValue){
			// A chosen suggestion puts its url into the text field; a null selection gives "".
			if(resultValue == null){
				return "";
			}
				return ((SuggestionItem) resultValue).url;
		}
	}
