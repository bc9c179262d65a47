/*
 * ArrayAdapter that ignores convertView and asks the owning popup for a fresh view at each
 * position; getView is overridden, so the 0 resource is not used there.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public final class MenuAdapter extends ArrayAdapter {

    public MenuAdapter(AbstractPopupMenu p) {
        super(p.context, 0);
        popup = p;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        return popup.createItemView(position);
    }

    final AbstractPopupMenu popup;
}
