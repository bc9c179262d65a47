/*
 * Forwards a click on the edit view's bottom-bar return button to BookmarkEditView.goBack.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class EditViewBackClickListener implements View.OnClickListener {
    final BookmarkEditView editView;

    EditViewBackClickListener(BookmarkEditView editView2) {
        this.editView = editView2;
    }

    @Override
    public final void onClick(View v) {
        this.editView.goBack();
    }
}
