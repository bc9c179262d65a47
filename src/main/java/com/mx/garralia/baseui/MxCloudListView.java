/*
 * LinearLayout that shows every adapter item as a direct child, with no scrolling or view reuse.
 * setAdapter moves the data-set observer to the new adapter and rebuilds the children;
 * populateItems clears them and asks the adapter for each view anew.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class MxCloudListView extends LinearLayout {

    CloudListDataObserver dataSetObserver;
    private BaseAdapter adapter;

    public MxCloudListView(Context context) {
        super(context);
    }

    public MxCloudListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public final void setAdapter(BaseAdapter adapter) {
        // Unregistering first stops the old adapter from rebuilding this view after it is
        // replaced.
        if ((this.adapter != null) && (this.dataSetObserver != null)) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            enableFocus();
            this.dataSetObserver = new CloudListDataObserver(this);
            this.adapter.registerDataSetObserver(this.dataSetObserver);
        }

        populateItems();
        requestLayout();
    }

    final void enableFocus() {
        super.setFocusableInTouchMode(true);
        super.setFocusable(true);
    }

    final void populateItems() {
        removeAllViews();
        if (this.adapter != null) {
            int count = this.adapter.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Passing null as the old view means the adapter creates every item view
                    // fresh.
                    View item = this.adapter.getView(i, null, this);
                    addView(item, i);
                }
            }
        }
    }
}
