/*
 * Back/forward history of ClientViews for one group, with index pointing at the current entry (-1
 * when none). addView works like browser navigation: a new view destroys every entry after the
 * current one before being appended, while an existing view just becomes current. ViewManager
 * shows, switches and recreates views. saveState and restoreState flatten the list into Bundle
 * keys prefixed with the group id.
 */
package com.mx.braretro;

import android.os.Bundle;

import java.util.ArrayList;

public final class ViewHistory {
	final ViewManager viewManager;
	String groupId;
	int index;
	ArrayList views;
	
	public ViewHistory(ViewManager viewgr) {
		this.viewManager = viewgr;
		this.groupId = null;
		this.index = -1;
		this.views = new ArrayList();
		// The group id is the creation time in milliseconds as a decimal string. restoreState
		// reads only keys under this instance's own id.
		this.groupId = System.currentTimeMillis() + "";
	}

	public final ArrayList getViews() {
		ArrayList a = new ArrayList();
		// Returns a copy. It is empty while index is -1, even if appendView has already added
		// views.
		if (this.index>=0) {
			for (int i=0;i<this.views.size();i++) {
				a.add(this.views.get(i));
			}
		}
		return a;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final boolean canGoBack() {
		return this.index>0;
	}
	
	public final boolean canGoForward() {
		return this.index<this.views.size()-1;
	}

	public final String getGroupId() {
		if (this.groupId==null) {
			throw new IllegalStateException("group id not be set yet");
		}
		return this.groupId;
	}
	
	public final void addView(ClientView cv, boolean bshow) {
		int i = this.views.indexOf(cv);
		if (i<0) {
			this.index++;
			// drop every view after the new position before appending
			if (this.index!=this.views.size()) {
				for (int j=this.views.size()-1;j>=this.index;j--) {
					ClientView v = (ClientView)this.views.remove(j);
					v.destory();
				}
			}
			cv.setGroupId(this.groupId);
			this.views.add(cv);
		} else {
			// A view already in the history is not moved or duplicated; it just becomes current,
			// and the entries after it stay.
			this.index = i;
		}
		if (bshow) {
			this.viewManager.showClientView(cv);
		}
	}
	
	/**
	 * Adds a view at the end without moving index or dropping later entries.
	 */
	public final void appendView(ClientView cv) {
		int i = this.views.indexOf(cv);
		if (i<0) {
			cv.setGroupId(this.groupId);
			this.views.add(cv);
		}
	}
	
	public final void removeView(ClientView cv) {
		int i = this.views.indexOf(cv);
		if (i>=0) {
			this.views.remove(i);
			// Removing at or before the current position shifts index down. For example, in
			// [A,B,C] at index 2, removing A leaves [B,C] at index 1, still on C, and removing C
			// makes B current.
			if (i<=this.index) {
				this.index--;
			}
			cv.destory();
		}
	}
	
	public final ClientView getCurrent() {
		return this.index>=0&&this.index<this.views.size()?(ClientView)this.views.get(this.index):null;
	}
	
	public final ClientView getViewAt(int i) {
		return i>=0&&i<this.views.size()?(ClientView)this.views.get(i):null;
	}
	
	public final void goBack() {
		if (canGoBack()) {
			ClientView from = (ClientView)this.views.get(this.index);
			// index is decremented before the target is read, so from is the old current view and
			// to is the one before it.
			ClientView to = (ClientView)this.views.get(--this.index);
			this.viewManager.switchView(from, to, 2);
		}
	}
	
	public final void clear() {
		// Every view is destroyed before the list is emptied, and index goes back to -1.
		for (int i=0;i<this.views.size();i++) {
			ClientView cv = (ClientView)this.views.get(i);
			cv.destory();
		}
		this.views.clear();
		this.index = -1;
	}
	
	public final void saveState(Bundle args) {
		int len = this.views.size();
		// Key layout: <id>.size holds the count, <id>.cvN each view's class name, <id>.bN its
		// saved Bundle, and <id>.index the current position.
		args.putInt(this.groupId + ".size", len);
		for (int i=0;i<len;i++) {
			ClientView cv = (ClientView)this.views.get(i);
			Bundle b = new Bundle();
			cv.saveState(b);
			args.putString(this.groupId + ".cv" + i, cv.getClass().getName());
			args.putBundle(this.groupId + ".b" + i, b);
			args.putInt(this.groupId + ".index", this.index);
		}
	}
	
	public final boolean restoreState(Bundle args) {
		try {
			// Views are recreated by class name through the ViewManager. A missing size key means
			// zero views, so the result is true.
			int len = args.getInt(this.groupId + ".size", 0);
			for (int i=0;i<len;i++) {
				String s = args.getString(this.groupId + ".cv" + i);
				this.index = args.getInt(this.groupId + ".index", 0);
				ClientView cv = this.viewManager.createClientView(s);
				cv.setGroupId(this.groupId);
				boolean br = cv.restore(args.getBundle(this.groupId + ".b" + i));
				// One view that fails to restore discards the views already rebuilt and resets
				// index to -1.
				if (!br) {
					this.views.clear();
					this.index = -1;
					return false;
				}
				this.views.add(cv);
			}
			return true;
		} catch (Exception e) {
			// Any exception is printed and reported as false.
			e.printStackTrace();
		}
		return false;
	}
}
