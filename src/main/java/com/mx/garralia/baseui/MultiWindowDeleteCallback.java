/*
 * Drag listener the gallery calls for deleting windows: setIndex removes a window and informs the
 * host, and setActive swaps the gallery and tab indicator backgrounds between their normal and
 * delete drawables.
 */
package com.mx.garralia.baseui;

import com.mx.garralia.tablet.R;

final class MultiWindowDeleteCallback implements ValueListener {

	final MultiWindowPanel panel;
	MultiWindowDeleteCallback(MultiWindowPanel panel){
		this.panel = panel;
	}
	
	 /**
     * index 需要删除的index，删除后只剩加号窗口时回调的第二个参数为true
     */
    public final void setIndex(int index) {
        // Removal comes first, so the count checked below is already reduced: removing the last
        // window leaves only the plus tile, count 1, and the flag is true.
        panel.adapter.remove(panel.adapter.getItem(index));        
        if (panel.callback != null) {
            panel.callback.onItemRemoved(index, (panel.adapter.getCount() == 1));
            // The title at the same index is dropped only when a callback is set, after the host
            // has been told.
            if (panel.titles != null && panel.titles.size() > index && index >= 0){
                panel.titles.remove(index);
            }
        }
    }

    public final void setActive(boolean active) {
        if (active) {
            panel.gallery.setBackgroundResource(R.drawable.mw_bg_delete);
            panel.contentView.findViewById(R.id.mw_tab_indicator).setBackgroundResource(R.drawable.mw_tab_indicator_delete);
        }else{
            panel.gallery.setBackgroundResource(R.drawable.mw_bg);
            panel.contentView.findViewById(R.id.mw_tab_indicator).setBackgroundResource(R.drawable.mw_tab_indicator);
        }
    }
}
