/*
 * Feeds URL suggestions to an `AutoCompleteTextView` in two stages. The `Filter` queries history
 * synchronously and replaces the list, and it posts a delayed message that starts an `AsyncTask`
 * to query search-engine suggestions. The task's results are appended after the history entries.
 * Each new constraint removes the pending message and cancels the running task, so only the latest
 * query's engine results arrive.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.UrlSuggestionProvider.UrlSuggestion;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.StringUtils;

import java.util.List;

public class UrlSuggestionAdapter extends ArrayAdapter<UrlSuggestion> implements Filterable {
	/**
	 * Milliseconds the typed text must stay unchanged before the search-engine lookup starts.
	 */
	private static final long ASYNC_LOAD_DELAY = 1000;
	private static final int MSG_ASYNC_LOAD_SUGGESTION = 1;
	private Filter mFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint != null) {
				List<UrlSuggestion> suggestions = doFilter(constraint.toString(), true);
				if (suggestions != null) {
					results.count = suggestions.size();
					results.values = suggestions;
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// `changeData` disables per-item notifications, so one explicit notify follows the
			// whole replacement.
			changeData((List<UrlSuggestion>)results.values);
			notifyDataSetChanged();
		}
		
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			String result;
			if (resultValue == null) {
				result = "";
			} else {
				UrlSuggestion val = (UrlSuggestion)resultValue;
				result = val.url;
			}
    		return result;	
		}
		
	};
	private AutoCompleteTextView mTextView;
	private AsyncSuggestionProvider mAsyncProvider;
	
	/**
	 * Created without an explicit looper, so it binds to the thread that builds the adapter; the
	 * async task is therefore started on that thread, not on the filter thread.
	 */
	private Handler mAsyncTaskHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ASYNC_LOAD_SUGGESTION: {
				String query = (String)msg.obj;
				startAsyncTask(query);
			}
				break;
			}
		}
	};
	public UrlSuggestionAdapter(Context context, AutoCompleteTextView v) {
		super(context, 0);
		mTextView = v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
        	view = View.inflate(getContext(), R.layout.auto_complete_suggestion, null);
        }
        
        UrlSuggestion model = getItem(position);
        
        TextView titleView = (TextView)view.findViewById(R.id.auto_complete_title);
        TextView urlView = (TextView)view.findViewById(R.id.auto_complete_text);
        ImageView iconView = (ImageView)view.findViewById(R.id.auto_complete_icon);
        
        final int hlRes = R.style.url_suggestion_highlight;
        // Each line is hidden when empty and otherwise shows the query highlighted with the
        // highlight style.
        if (TextUtils.isEmpty(model.textLine1)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(StringUtils.highlight(getContext(), model.textLine1, model.queryString, hlRes));
            titleView.setVisibility(View.VISIBLE);
        }
        
        if (TextUtils.isEmpty(model.textLine2)) {
            urlView.setVisibility(View.GONE);
        } else {
            urlView.setVisibility(View.VISIBLE);
            urlView.setText(StringUtils.highlight(getContext(), model.textLine2, model.queryString, hlRes));
        }
        
        setIconView(iconView, model);
        
		return view;
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	/**
	 * Icon precedence: the referenced bitmap, then a resource id, then the default drawable.
	 */
	private void setIconView(ImageView view, UrlSuggestion sug) {
		if (sug.icon != null ) {
			Bitmap bitmap = sug.icon.get();
			view.setImageBitmap(bitmap);
		} else if (sug.iconResId != 0) {
			view.setImageResource(sug.iconResId);
		} else {
			view.setImageResource(R.drawable.default_icon);
		}
	}
		
	/**
	 * A `newQuery` value of true comes from the filter and false from the async task. Typing "ab"
	 * then "abc" within a second removes the "ab" message, so one lookup runs a second after
	 * "abc". An empty query schedules no lookup, but history is still queried.
	 */
	protected List<UrlSuggestion> doFilter(String query, boolean newQuery) {
		List<UrlSuggestion> suggestions;
		
		if (newQuery) {
			stopAsyncTask();
			mAsyncTaskHandler.removeMessages(MSG_ASYNC_LOAD_SUGGESTION);
			if (!TextUtils.isEmpty(query)) {
				Message msg = mAsyncTaskHandler.obtainMessage(MSG_ASYNC_LOAD_SUGGESTION, query);
				mAsyncTaskHandler.sendMessageDelayed(msg, ASYNC_LOAD_DELAY);
			}
			suggestions = (List<UrlSuggestion>)MxSearchSuggestionProvider.getInstance().query("content://mx.history", query, null);
		} else {
			suggestions = (List<UrlSuggestion>)MxSearchSuggestionProvider.getInstance().query("content://suggestion.searchengine", query, null);
		}
		return suggestions;
	}
	
	/**
	 * Null entries are skipped and a null list leaves the adapter empty;
	 * `ArrayAdapter.notifyDataSetChanged` later turns automatic notification back on.
	 */
	public void changeData(List<UrlSuggestion> suggestions) {
		setNotifyOnChange(false);
		clear();
		if (suggestions == null)
			return;
		for (UrlSuggestion sug : suggestions) {
			if (sug !=  null)
				add(sug);
		}
	}
	
	/**
	 * Rejects a null list, adds entries without filtering nulls, and leaves notification to the
	 * caller.
	 */
	public void add(List<UrlSuggestion> suggestions) {
		if (suggestions == null)
			throw new IllegalArgumentException();
		setNotifyOnChange(false);
		
		for (UrlSuggestion sug : suggestions)
			add(sug);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mTextView != null) {
			if (mTextView.isPopupShowing())
				mTextView.showDropDown();
		}
	}
	
	public void stopFilter() {
		mAsyncTaskHandler.removeMessages(MSG_ASYNC_LOAD_SUGGESTION);
		stopAsyncTask();
	}
	
	private void startAsyncTask(String query) {
		mAsyncProvider = (AsyncSuggestionProvider)new AsyncSuggestionProvider().execute(query);
	}
	
	/**
	 * A task cancelled this way does not get `onPostExecute`, so its results are never appended.
	 */
	private void stopAsyncTask() {
		if (mAsyncProvider != null) {
			mAsyncProvider.cancel(true);
			mAsyncProvider = null;
		}
	}
	
	private class AsyncSuggestionProvider extends AsyncTask<String, Void, List<UrlSuggestion>> {

		@Override
		protected List<UrlSuggestion> doInBackground(String... params) {
			if (params != null) {
				for (String s : params) {
					return doFilter(s, false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<UrlSuggestion> result) {
			if (result != null && result.size() > 0) {
				add(result);
				notifyDataSetChanged();
			}
		}
	}
}
