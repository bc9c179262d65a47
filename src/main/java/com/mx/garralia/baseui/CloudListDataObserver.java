/*
 * Keeps an MxCloudListView in step with its adapter data: on a change or an invalidation it
 * rebuilds the items, turns focus back on and requests a new layout, in that order.
 */
package com.mx.garralia.baseui;

import android.database.DataSetObserver;

/**
 * MxCloudListView中使用的数据属性观察者类
 */
final class CloudListDataObserver extends DataSetObserver {
	final MxCloudListView listView;
	
	CloudListDataObserver(MxCloudListView aListView){
		listView = aListView;
	}

	/**
	 * @see android.database.DataSetObserver#onChanged()
	 */
	@Override
	public void onChanged() {
		// 数据改变的时候重新添加项目数据
		listView.populateItems();
		// Runs after populateItems, so it acts on the rebuilt items.
		listView.enableFocus();
		// 一定要调用 requestLayout() 来重新加载布局
		listView.requestLayout();
	}

	/**
	 * @see android.database.DataSetObserver#onInvalidated()
	 */
	@Override
	public void onInvalidated() {
		// 数据失效的时候重新添加项目数据
		listView.populateItems();
		listView.enableFocus();
		// 一定要调用 requestLayout() 来重新加载布局
		listView.requestLayout();
	}

}
