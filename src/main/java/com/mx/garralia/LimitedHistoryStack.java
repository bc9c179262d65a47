/*
 * Stack of strings capped at 10 entries, where pop on an empty stack returns null instead of
 * throwing EmptyStackException.
 */
package com.mx.garralia;

import java.util.EmptyStackException;
import java.util.Stack;

final class LimitedHistoryStack extends Stack {

	@Override
	public final Object pop() {
		return popSafely();
	}
	
	@Override
	public final Object push(Object s) {
		// A non-String argument fails here with ClassCastException.
		return addLimited((String) s);
	}
	
	synchronized private String addLimited(String url) {
		// Evicts from index 0, the oldest end, before pushing: pushing an 11th URL drops the
		// first, and the size stays 10.
		while(size() >= 10)
			remove(0);
		return (String) super.push(url);
	}
	
	synchronized private String popSafely() {
		String title = null;
		try {
			title = (String) super.pop();
		}catch (EmptyStackException e) {
			//ignore
		}
		return title;
	}
	
	LimitedHistoryStack(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
