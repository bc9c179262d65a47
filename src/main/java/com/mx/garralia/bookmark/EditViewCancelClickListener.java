/*
 * Click handler that returns from the bookmark edit view through goBack, writing nothing to the
 * bookmark store.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class EditViewCancelClickListener implements View.OnClickListener {
    final BookmarkEditView editView;

    EditViewCancelClickListener(BookmarkEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void onClick(View v) {
        this.editView.goBack();
    }
}
