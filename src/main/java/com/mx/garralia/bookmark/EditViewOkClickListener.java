/*
 * Click handler that checks the edit view's title and URL fields, then either updates the edited
 * entry or adds a new folder or bookmark under the chosen parent, and finally returns through
 * goBack.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.tablet.R;

final class EditViewOkClickListener implements View.OnClickListener {
    final BookmarkEditView editView;

    EditViewOkClickListener(BookmarkEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void onClick(View v) {
        Bundle args = this.editView.arguments;
        boolean isFolder = args.getBoolean("isFolder", false);
        // Trimmed, so input of only spaces counts as empty.
        String title = this.editView.titleEdit.getText().toString().trim();
        String url = this.editView.urlEdit.getText().toString().trim();
        // On a failed check the error shows on that field, focus moves there, and the view stays
        // open.
        if (TextUtils.isEmpty(title)) {
            this.editView.titleEdit.setError(this.editView.getContext().getString(R.string.bm_error_title_empty));
            this.editView.titleEdit.requestFocus();
            return;
        }
        // Folders need no URL, so only bookmarks are checked here.
        if (!isFolder && TextUtils.isEmpty(url)) {
            this.editView.urlEdit.setError(this.editView.getContext().getString(R.string.bm_error_url_empty));
            this.editView.urlEdit.requestFocus();
            return;
        }
        long parent = this.editView.parentId;
        if (args.getBoolean("edit", false)) {
            // When editing, a folder's URL is passed as null.
            BookmarkDb.updateBookmark(args.getLong("_id"), Long.valueOf(parent), title, isFolder ? null : url);
        } else if (isFolder) {
            // A new entry is skipped when an equal one exists under the same parent (folders match
            // by title, bookmarks by title and URL); goBack still runs.
            if (!BookmarkEditView.hasFolderNamed(parent, title)) {
                BookmarkDb.addFolder(title, parent);
            }
        } else if (!BookmarkEditView.hasBookmark(parent, title, url)) {
            BookmarkDb.addBookmark(title, url, parent);
        }
        this.editView.goBack();
    }
}
