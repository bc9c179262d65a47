/*
 * Re-runs bind on the bookmark edit view with the arguments it stores.
 */
package com.mx.garralia.bookmark;

final class FolderReloadRunnable implements Runnable {
    final BookmarkEditView editView;

    FolderReloadRunnable(BookmarkEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void run() {
        this.editView.bind(this.editView.arguments);
    }
}
