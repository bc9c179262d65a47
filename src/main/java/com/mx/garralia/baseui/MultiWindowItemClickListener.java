/*
 * Routes gallery taps to the panel's host: the last position, the plus tile, calls onAddClicked,
 * and any other in-range position calls onItemSelected with that index; nothing happens without a
 * callback.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

final class MultiWindowItemClickListener implements AdapterView.OnItemClickListener {
	final MultiWindowPanel panel;
	MultiWindowItemClickListener(MultiWindowPanel panel){
		this.panel = panel;
	}
	@SuppressWarnings("rawtypes")
	public final void onItemClick(AdapterView parent, View view, int position,
	        long id) {
	    if(position == panel.adapter.getCount() - 1){
	        //最后一个项目为新建窗口
	        if(panel.callback != null ){
	            panel.callback.onAddClicked();
	        }
        }else if ((panel.callback != null) && (position >= 0)
	            && (position < panel.adapter.getCount() - 1)) {
	        panel.callback.onItemSelected(position);
	    }
	}
}
