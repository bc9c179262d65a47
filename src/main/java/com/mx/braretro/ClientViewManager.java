/*
 * Keeps client views in ordered groups, each with its own back/forward list and a current index,
 * and tracks which group is active by its position in the group list. Views move through addView,
 * goBack, goForward and setActiveGroup into setActivityView. That method puts the new view into
 * the container, tells the listener, deactivates the old view and activates the new one, in that
 * order. Removing a view, a group or everything calls destory on the views dropped.
 */
package com.mx.braretro;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 实现Client view的前进后退goBack，goForward功能 实现多客户视图间的切换 实现后台多视图的管理
 * <p>
 * <code>ClientViewManager</code>将客户视图区域分为多个组<code>ClientViewGroup</code>
 * ，每个视图组视图管理一组客户视图。<code>ClientViewManager</code>
 * 管理多个视图组的切换,每个视图组的前进后退;管理视图组与视图的选择,之后的创建销毁等等操作。
 */
public class ClientViewManager<T extends ClientView> {

	/**
	 * Position in this list is the group id that mActiveGroupId and the index-based methods use.
	 */
	private ArrayList<ClientViewGroup> mGroups = new ArrayList<ClientViewGroup>(3);
	/**
	 * -1 means no active group; otherwise it must index mGroups, or getActiveClientView throws.
	 */
	private int mActiveGroupId = -1;
	private ClientViewChangeListener mClientViewListener = null;	
	private ClientViewContainer mClientViewContainer = null;
	
	public ClientViewManager(ClientViewContainer container, ClientViewChangeListener listener) {
		mClientViewContainer = container;
		mClientViewListener = listener;
	}
	
	/**
	 * Inner, non-static class, so every group shares the manager's container, listener and active
	 * group.
	 */
	public class ClientViewGroup {	
		private Bundle mSavedState;
		/**
		 * -1 while the group is empty or after destory; otherwise the position of the current view
		 * in mClientViews.
		 */
		int mCurrentIndex = -1;
		ArrayList<T> mClientViews = new ArrayList<T>();
		
		public ArrayList<T> getBackForwardList() {
			return mClientViews;
		}
		
		public int getCurrentIndex() {
			return mCurrentIndex;
		}
		
		public boolean canGoBack() {
	    	return mCurrentIndex > 0;
	    }
	    
	    public boolean canForward() {
	    	return mCurrentIndex < mClientViews.size() - 1;
	    }
	    
	    /**
	     * oldView is read from the active group, which need not be this group, before the list
	     * changes, so the listener is told which view was on screen. A view already in the list
	     * only moves the current index to it, and nothing is removed.
	     */
	    public void addView(T view, boolean active) {
	    	T oldView = null;
	    	if (active && mGroups.size() > 0) {
	    		oldView = getActiveGroup().getActiveClientView();
	    	}
	    	
	    	int pos = mClientViews.indexOf(view);
	    	if (pos < 0) {
	    		mCurrentIndex++;
	    		int size = mClientViews.size();
	    		//add the new view to the current position, and remove view after it. 
	        	if (mCurrentIndex != size) {
	        		// Example: list [A,B,C] with current 0; adding D moves current to 1, destroys
	        		// C then B, and gives [A,D] with current 1.
	        		for (int i = size - 1; i >= mCurrentIndex; i--) {
	        			T cv = mClientViews.remove(i);
	        			cv.destory();
	        		}
	        	}
	            mClientViews.add(view);
	    	} else {
	    		mCurrentIndex = pos;
	    	}  	

	    	if (active) {
	    		setActivityView(view, oldView);
	    		view.onActive();
	    	}
	    }
	    
	    /**
	     * Removing at or before the current entry shifts the index down to keep the same view
	     * current, e.g. [A,B,C] current 2, remove B gives [A,C] current 1; removing the first
	     * entry while it is current leaves -1, so getActiveClientView returns null.
	     */
	    public void removeView(T view) {
	    	int pos = mClientViews.indexOf(view);
	    	if (pos >= 0) {
	    		mClientViews.remove(pos);
	    		if (pos <= mCurrentIndex) {
	    			mCurrentIndex--;
	    		}
	    		view.destory();
	    	}
	    }
	    
	    /**
	     * Same as removal by view, but addressed by position; positions outside the list are
	     * ignored.
	     */
	    public void removeView(int pos) {
	    	if (pos >= 0 && pos < mClientViews.size()) {
	    		T v = mClientViews.get(pos);
	    		mClientViews.remove(pos);
	    		if (pos <= mCurrentIndex) {
	    			mCurrentIndex--;
	    		}
	    		v.destory();
	    	}
	    }
	    
	    /**
	     * Only moves the index: no listener call and no activation. An empty list makes every
	     * index throw.
	     */
	    public void setCurrentIndex(int index) {
	    	if (index < 0 || index > mClientViews.size() - 1)
	    		throw new IllegalStateException
	    		(" ClientViewGroup invalid index:" + index);
	    	mCurrentIndex = index;
	    }
	    
	    boolean inThisGroup(T view) {
	    	return mClientViews.indexOf(view) >= 0;
	    }
	    
	    public T getActiveClientView() {
	    	T view = null;
	    	if ( mCurrentIndex >= 0 && mCurrentIndex < mClientViews.size()) {
	    		view = mClientViews.get(mCurrentIndex);
	    	} 
	    	return view;
	    }
	
	    /**
	     * 激活视图,参数确定要绑定到视图视图,确定是否清除视图栈
	     * @param view
	     * @param cleanStack 确定是否清除视图栈
	     */
	    void activeClientView(T view, boolean cleanStack) {
	    	// Clearing first makes the new view the only entry, at index 0.
	    	if (cleanStack) {
	    		destory();
	    	}
	    	activeClientView(view);
	    }
	    
	    void activeClientView(T view) {
	    	addView(view, true);
	    }
	    
	    /**
	     * 取消激活，与激活操作相反的操作，主要执行销毁操作
	     * @param view
	     */
	    void deActiveClientView(T view) {
	    	// The position is read before the view is removed, so the index adjustment uses where
	    	// the view was.
	    	mClientViewContainer.removeClientView(view);
	    	int pos = mClientViews.indexOf(view);
	    	if (pos <= mCurrentIndex) {
	    		mCurrentIndex--;
	    	}
	    	view.destory();
	        mClientViews.remove(view);
	    }
	    
	    /**
	     * 后退一步取决与视图前进后退列表
	     */
		public void goBack() {
        	// Only the index moves; later entries stay in the list so goForward can return to
        	// them.
        	if (canGoBack()) {
        		T oldV = getActiveClientView();
        		T v = mClientViews.get(--mCurrentIndex);
        		setActivityView(v, oldV);
        	}
        }
    
	    /**
	     * 前进一步取决与视图前进后退列表
	     */
        public void goForward() {
        	if (canForward()) {
        		T oldV = getActiveClientView();
        		T v = mClientViews.get(++mCurrentIndex);
    	    	setActivityView(v, oldV);
        	}
        }
        
        /**
         * Destroys views from last to first; the group itself stays in the manager's list.
         */
        public void destory() {
        	for (int i = mClientViews.size() - 1; i >= 0; i--) {
        		ClientView v = mClientViews.get(i);
        		mClientViews.remove(i);
        		v.destory();
        	}
        	mCurrentIndex = -1;
        }
	}

	/**
	 * Appends the new group after all existing ones.
	 */
	public ClientViewGroup createNewGroup(T view, boolean active) {
		return createNewGroup(view, active, mGroups.size());
		
	}
	
	/**
	 * With active set, the old active view is deactivated before the insert. The new group then
	 * becomes active and the manager-level activeClientView finds it and adds the view through
	 * addView. When inactive, inserting at or before the active group shifts its id to keep
	 * pointing at the same group, e.g. active 1, insert at 0 gives active 2.
	 */
	public ClientViewGroup createNewGroup(T view, boolean active, int index) {
		if (active && mGroups.size() > 0) {
    		T current = getActiveGroup().getActiveClientView();
    		if (current != null) {
    			current.onDeActive();
    		}
    	}
    	ClientViewGroup newGroup = new ClientViewGroup();
	    mGroups.add(index, newGroup);
	    if (active) {
	    	mActiveGroupId = index;
	       	activeClientView(view);
	    	newGroup.getActiveClientView().onActive();
	    } else {
	    	if (index <= mActiveGroupId) {
	    		mActiveGroupId++;
	    	}
	    	newGroup.addView(view, false);
	    }

	    return newGroup;
	}
	
	public ClientViewGroup createNewGroup(T view) {
		return createNewGroup(view, true);
	}
	
	/**
	 * The new active id is chosen before the removal: -1 if this was the only group, 0 if the
	 * first group goes, index-1 if the removed group was at or before the active one, else
	 * unchanged. Example: active 2 of 4, remove 1 gives active 0. With no groups the index is not
	 * checked and nothing is removed.
	 */
	public void removeGroup(int index) {
		if (getActiveClientView() != null)
			getActiveClientView().onDeActive();
		if (mGroups.size() > 0) {
			if (index < 0 || index >= mGroups.size())
				throw new IllegalStateException
				("invalid groud index[" + index + "]");
			if (mGroups.size() == 1) 
				mActiveGroupId = -1;
			else if (index == 0) {
				mActiveGroupId = 0;  // always switch back to the first group
			}
			else if (index <= mActiveGroupId) {
				mActiveGroupId = index - 1;
			}
			ClientViewGroup group = mGroups.remove(index);
		    group.destory();
			if  (mActiveGroupId >= 0 && mActiveGroupId < mGroups.size()) {
				setActiveGroup(mActiveGroupId);
			}		
		}
		if (getActiveClientView() != null)
			getActiveClientView().onActive();
	}
	
	/**
	 * Returns null when no group is active.
	 */
	public ClientViewGroup getActiveGroup() {
		return (mActiveGroupId == -1 ? null : mGroups.get(mActiveGroupId));
	}
	
	/**
	 * Returns null when there are no groups or the active group is empty, and throws when groups
	 * exist but the active id is out of range.
	 */
	public T getActiveClientView() {
		T view = null;
		if (mGroups.size() > 0) {
			if(mActiveGroupId < 0 || mActiveGroupId >= mGroups.size()) {
				throw new IllegalStateException("invalid activite groud id ["
						+ mActiveGroupId + "]");
			}
			view = mGroups.get(mActiveGroupId)
			.getActiveClientView();
		}
		
   	    return view;
	}
	
	/**
	 * The old view is read before the id changes, so the listener receives the previously shown
	 * view. The target group must have a current view, or this throws.
	 */
	public void setActiveGroup(ClientViewGroup group) {
		int pos  = mGroups.indexOf(group);
	    T oldView = getActiveClientView();
	    T view = group.getActiveClientView();
	    if (view == null)
	    	throw new IllegalStateException(
	    			 "client view group not bind any view");
	    setActivityView(view, oldView);
	    mActiveGroupId = pos;
	}
	
	/**
	 * The listener is called without a null check, so the constructor must be given one.
	 */
	private void setActivityView(T view, T oldView) {
		mClientViewContainer.addClientView(view);
	    mClientViewListener.onClientViewChange(view, oldView);
	    if (oldView != null) {
		    oldView.onDeActive();
	    }
	    view.onActive();	
	}
	
	public void setActiveGroup(int index) {
		if(index < 0 || index > mGroups.size() - 1)
			throw new IllegalStateException(
			 "specify groud id not exist [" + index + "]");
		ClientViewGroup group = mGroups.get(index);
		setActiveGroup(group);
	}

	public void activeClientView(T view) {
		activeClientView(view, false);
	}
	/**
	 * 激活视图,参数确定要绑定到视图视图,确定是否清除视图栈
	 * @param view
	 * @param cleanStack 确定是否清除视图栈
	 */
	public void activeClientView(T view, boolean cleanStack) {
		ClientViewGroup group = getActiveGroup();
		if (group != null) {
		    group.activeClientView(view, cleanStack);
		} else {
			createNewGroup(view, true);
			mActiveGroupId = 0;
		}
	}
	
	 /**
     * 取消激活，与激活操作相反的操作，主要执行销毁操作
     * @param view
     */
    public void deActiveClientView(T view) {
    	// Acts only on the active group; does nothing when none is active.
    	ClientViewGroup group = getActiveGroup();
    	if (group != null) {
	    	group.deActiveClientView(view);
    	}
    }
	
    /**
     * Compares by identity against the active group's current view; false when no group is active.
     */
    public boolean isActiveClientView(T view) {
    	ClientViewGroup group = getActiveGroup();
    	return group != null ? 
    			(group.getActiveClientView() == view) : false;
    }

	public int getCountGroups() {
		return mGroups.size();
	}

	public ClientViewGroup getGroup(int index) {
		return (index >= 0 && index < mGroups.size()) ? mGroups.get(index) : null;
	}
	
	public int getActiviteGroupId() {
		return mActiveGroupId;
	}
	
	/**
	 * Linear search that returns the first group holding the view, or -1.
	 */
	public int getGroupIndexByClientView(T mxTabClientView) {
		int groupIndex = -1;
		for (int i = 0; i < mGroups.size(); i++) {
			if (mGroups.get(i).inThisGroup(mxTabClientView)) {
				groupIndex = i;
				break;
			}
		}
		return groupIndex;
	}
	
	/**
	 * getGroup maps the -1 "not found" result to null.
	 */
	public ClientViewGroup getGroupByClientView(T mxTabClientView) {
		return getGroup(getGroupIndexByClientView(mxTabClientView));
	}
	
	/**
	 * Throws for an index outside the list; returns null for an empty group.
	 */
	public T getGroupActiveView(int index) {
		if (index < 0 || index >= mGroups.size())
			throw new IllegalStateException
			("invalid groud index[" + index + "]");
		ClientViewGroup group = getGroup(index);
		return group.getActiveClientView();
	}
	
	public boolean isActiveViewInGroup(int groupIndex, T clientView) {
		T v = getGroupActiveView(groupIndex);
		return v == clientView;
	}
	
	/* ---保存与恢复功能 ---*/
	
	void saveState(Bundle outState) {
		
	}
	
	public boolean restoreState(Bundle savedInstanceState) {
		return false;
	}
	
	/**
	 * Destroys each group's views but keeps the groups and the active id.
	 */
	public void destory() {
		for (int i = 0; i < mGroups.size(); i++) {
			mGroups.get(i).destory();
		}
	}
	
	/**
	 * Called before the old view is deactivated; oldView is null when nothing was shown.
	 */
	public interface ClientViewChangeListener {
		void onClientViewChange(ClientView newView, ClientView oldView);
	}
}
