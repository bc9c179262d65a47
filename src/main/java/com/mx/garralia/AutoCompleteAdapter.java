/*
 * Supplies drop-down suggestions for an AutoCompleteTextView in two stages. Each filter pass calls
 * search with cachedOnly true, which returns history matches at once and posts message 1 with the
 * query. After 1000 ms SuggestionMessageHandler turns that message into a SuggestionLoadTask,
 * which calls search with cachedOnly false to get search-engine suggestions and appends them to
 * the list. The adapter and the handler share loadTask. Each new pass removes the pending message
 * and cancels the running task, so a lookup for an older query is dropped.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.mx.garralia.tablet.R;
import com.mx.calnovan.StringUtils;

import java.util.Iterator;
import java.util.List;

public final class AutoCompleteAdapter extends ArrayAdapter implements Filterable{
	private Filter filter;
	private Handler handler;
	private AutoCompleteTextView textView;
	/**
	 * Package-private so SuggestionMessageHandler can store the task it starts here; cancelTask
	 * cancels it and clears it.
	 */
	SuggestionLoadTask loadTask;
	/**
	 * Gates only the delayed engine lookup; search still returns history matches when this is
	 * false.
	 */
	private boolean searchEnabled = true;

	public AutoCompleteAdapter(Context context, AutoCompleteTextView textView) {
		super(context, 0);
		this.filter = new SuggestionFilter(this);
		this.handler = new SuggestionMessageHandler(this);
		this.textView = textView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and a new one is inflated only when none is supplied.
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.auto_complete_suggestion, null);
		}
		SuggestionItem item = (SuggestionItem)getItem(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.auto_complete_title);
		TextView tvText = (TextView) convertView.findViewById(R.id.auto_complete_text);
		ImageView icon = (ImageView) convertView.findViewById(R.id.auto_complete_icon);
		// A null or empty title hides the title view; otherwise every occurrence of the item's
		// query in it is highlighted.
		if(TextUtils.isEmpty(item.title)){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(StringUtils.highlight(getContext(), item.title, item.query, R.style.url_suggestion_highlight));
			tvTitle.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(item.subtitle)){
			tvText.setVisibility(View.GONE);
		}else{
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(StringUtils.highlight(getContext(), item.subtitle, item.query, R.style.url_suggestion_highlight));
		}

		// Icon precedence: a bitmap reference first, then a resource id, then the default
		// drawable.
		if(item.icon != null){
			icon.setImageBitmap((Bitmap)item.icon.get());
		}else if(item.iconResId != 0){
			icon.setImageResource(item.iconResId);
		}else{
			icon.setImageResource(R.drawable.default_icon);
		}
		return convertView;
	}

	@Override
	public final Filter getFilter(){
		return filter;
	}

	/**
	 * With cachedOnly true it queries history and schedules the engine lookup; with false it
	 * queries the engine directly. Example: typing "ne" and then "new" within a second removes the
	 * message for "ne", so only "new" reaches the engine after 1000 ms.
	 */
	protected final List search(String query, boolean cachedOnly){
		List listSuggestion;
		if(cachedOnly){
			// Cancels the current task, if any.
			cancelTask();
			// We will perform searching after one second's delay
			handler.removeMessages(1);
			// An empty query, or search turned off, schedules no lookup, but history is still
			// queried below.
			if(TextUtils.isEmpty(query) || !searchEnabled){
			}else{
				Message msg = handler.obtainMessage(1, query);
				handler.sendMessageDelayed(msg, 1000);
			}
			listSuggestion = ProviderRegistry.getInstance().queryProvider("content://mx.history", query);
		}else{
			listSuggestion = ProviderRegistry.getInstance().queryProvider("content://suggestion.searchengine", query);
		}
		
		return listSuggestion;
	}

	// off: only the history's addresses are suggested, no search engine suggestions
	public final void setSearchEnabled(boolean enabled){
		searchEnabled = enabled;
	}

	/**
	 * Replaces all items and skips null entries, and a null list leaves the adapter empty.
	 * Notification is switched off so that clear and each add don't refresh the list one by one;
	 * the caller notifies once afterwards.
	 */
	public final void setItems(List items){
		setNotifyOnChange(false);
		clear();
		if(items != null){
			for(Iterator it = items.iterator(); it.hasNext();){
				SuggestionItem item = (SuggestionItem)it.next();
				if(item != null){
					add(item);
				}
			}
		}
	}
	
	/**
	 * Appends items after the history matches without removing duplicates. Unlike setItems it
	 * throws on a null list and does not skip null elements.
	 */
	public final void addItems(List items){
		if(items == null){
			throw new IllegalArgumentException();
		}
		setNotifyOnChange(false);
		for(Iterator it = items.iterator(); it.hasNext();){
			add((SuggestionItem) it.next());
		}
	}

	@Override
	public final void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		if(textView != null && textView.isPopupShowing()){
			textView.showDropDown();
		}
	}

	/**
	 * Stops both stages of engine lookup: the message not yet delivered and the task already
	 * running.
	 */
	public final void cancelPending(){
		handler.removeMessages(1);
		cancelTask();
	}
	
	private void cancelTask(){
		// Cancels the previous task
		if(loadTask != null){
			// Passing true allows the running background work to be interrupted; clearing the
			// field keeps a second call from cancelling it again.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
