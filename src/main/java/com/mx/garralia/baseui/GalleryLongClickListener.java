/*
 * Starts a drag on a long press in DraggableGallery, but only for the selected item and never for
 * the last position, using the gallery's stored selectedViewX and selectedViewY as the start
 * point. With 5 items, position 4 is never dragged. It always returns false, so the long press
 * stays unconsumed.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

final class GalleryLongClickListener implements AdapterView.OnItemLongClickListener {
    final DraggableGallery gallery;

    GalleryLongClickListener(DraggableGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == gallery.getSelectedView() && position != gallery.getCount() - 1) {
            gallery.startDrag((DragSource) view, gallery.selectedViewX, gallery.selectedViewY);
        }
        return false;
    }
};
