/*
 * Runs after an add-bookmark tap has been handled. It asks the activity to build its edit view
 * from the given bundle, then shows that view through the activity's view manager.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;

final class AddBookmarkRunnable
  implements Runnable
{
  final AddBookmarkClickListener listener;
  final BookmarkActivity activity;
  final Bundle bundle;

  AddBookmarkRunnable(AddBookmarkClickListener paramAddBookmarkClickListener, BookmarkActivity paramBookmarkActivity, Bundle paramBundle)
  {
    this.listener = paramAddBookmarkClickListener;
    this.activity = paramBookmarkActivity;
    this.bundle = paramBundle;
  }

  public final void run()
  {
    this.activity.getViewManager().showView(this.activity.createEditView(this.bundle));
  }
}
