package com.mx.garralia;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class MxSearchSuggestionProvider {
	public interface SearchSuggestionProvider {
		public List<? extends SuggestionResult> query(String url,
                                                      String prefix, String append);
	}

	public static class SuggestionResult {}

	private static MxSearchSuggestionProvider sInstance;
	private SearchSuggestionProvider mCurProvider = null;
	private HashMap<String, SearchSuggestionProvider> mProviders =
			new HashMap<String, SearchSuggestionProvider>();

	private MxSearchSuggestionProvider() { }
	
	/**
	 * Lazy creation is synchronized so only one instance is ever built.
	 */
	public static synchronized MxSearchSuggestionProvider getInstance() {
		if (sInstance == null)
			sInstance = new MxSearchSuggestionProvider();
		return sInstance;
	}

	public List<? extends SuggestionResult> query(String url,
			String prefix, String append) {
		// The field is read once so the check and the call use the same provider.
		SearchSuggestionProvider p = mCurProvider;
		return p != null ? p.query(url, prefix, append) : null;
	}

	/**
	 * An unregistered url makes the current provider null, so query returns null.
	 */
	public void setCurrentProvider(String url) {
		SearchSuggestionProvider p = mProviders.get(url);
		mCurProvider = p;
		Log.d("MxSearchSuggestionProvider", "setCurrentProvider: " + url);
	}
	
	/**
	 * The first provider registered for a url wins. Later ones are ignored until that url is
	 * unregistered.
	 */
	public void registerProvider(String url, SearchSuggestionProvider c) {
		if (mProviders.containsKey(url) == false)
			mProviders.put(url, c);
	}
	
	public void unregisterProvider(String url) {
		mProviders.remove(url);
	}
}
