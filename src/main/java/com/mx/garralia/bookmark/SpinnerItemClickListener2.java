/*
 * Handles a pick from the folder list in the bookmark edit view: the chosen folder's id becomes
 * the parentId that the OK handler saves under, and its title is shown in the spinner.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemClickListener2 implements AdapterView.OnItemClickListener {
    final BookmarkEditView editView;

    SpinnerItemClickListener2(BookmarkEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FolderItem item = (FolderItem) parent.getItemAtPosition(position);
        this.editView.parentId = item.id;
        this.editView.spinner.setSelectedText(item.title);
    }
}
