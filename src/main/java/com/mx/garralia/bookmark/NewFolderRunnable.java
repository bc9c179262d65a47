/*
 * Runs after a new-folder tap has been handled. It builds the edit view from the bundle carrying
 * "new" and "isFolder" and shows it through the activity's view manager.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;

final class NewFolderRunnable
  implements Runnable
{
  final NewFolderClickListener listener;
  final BookmarkActivity activity;
  final Bundle bundle;

  NewFolderRunnable(NewFolderClickListener paramNewFolderClickListener, BookmarkActivity paramBookmarkActivity, Bundle paramBundle)
  {
    this.listener = paramNewFolderClickListener;
    this.activity = paramBookmarkActivity;
    this.bundle = paramBundle;
  }

  public final void run()
  {
    this.activity.getViewManager().showView(this.activity.createEditView(this.bundle));
  }
}
