/*
 * Array adapter of ClientView objects for the multi-window gallery. Its count reports one extra
 * trailing slot with no backing item, drawn as the plus tile that the item click listener treats
 * as the add action. Every other slot shows its ClientView's snapshot and the matching entry of
 * the panel's titles list.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;
import com.mx.braretro.ClientView;

/**
 * 多窗口列表的适配器，最后一项为加号窗口
 * */
final class MultiWindowAdapter extends ArrayAdapter{
	final MultiWindowPanel panel;
	public MultiWindowAdapter(MultiWindowPanel panel,Context context) {
		super(context, 0);
		this.panel = panel;
	}
	
	/**
	 * 返回：装满数据的ClientView的个数，默认是0，+1的目的是为了设置加号窗口。
	 * */
	public final int getCount(){
		// With two windows added this returns 3: positions 0 and 1 are windows and 2 is the plus
		// tile; an empty adapter still returns 1.
		return super.getCount()+1;
	}
	
	
/*	 Get a View that displays the data at the specified position in the data set. 
	 在若干个View的窗口中，每一个窗口都装载一个ClientView对象的引用。
	 最后一个窗口装着图示和文字“+”。同时为第1-多各个窗口装入snapshot图示
  */
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = null ;
		
		// A recycled view may have been a plus tile or a window before, so both branches below set
		// the visibility of both parts.
		if(null == convertView){
			view = View.inflate(this.getContext(), R.layout.multiwindow_item, null);
		}else{
			view = convertView;
		}
			
		// The last position has no backing item, so getItem must not be reached for it.
		if (position == getCount() - 1) {
			// "+"加号窗口就只要显示它就行了
			((ImageView) view.findViewById(R.id.mw_add)).setVisibility(View.VISIBLE);
			view.findViewById(R.id.mw_content).setVisibility(View.GONE);
		} else {
			((ImageView) view.findViewById(R.id.mw_add)).setVisibility(View.GONE);
			view.findViewById(R.id.mw_content).setVisibility(View.VISIBLE);
			if ((position >= 0) && (position < getCount() - 1)) {
				((MultiWindowItemView) view.findViewById(R.id.mw_snapshot)).setClientView((ClientView) getItem(position));
			}
			// Titles live in a separate list on the panel, so this bounds check covers it being
			// shorter than the item list.
			if ((panel.titles != null) && (position >= 0) && (position < panel.titles.size())){
				((TextView) view.findViewById(R.id.mw_title)).setText((CharSequence) panel.titles.get(position));
			}
		}
		
		view.setLongClickable(false);
		return view;
	}


	
	
}
