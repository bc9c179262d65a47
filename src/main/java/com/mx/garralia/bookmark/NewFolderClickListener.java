/*
 * Opens the editor for a new folder by posting a runnable that shows the edit view built from a
 * bundle with both "new" and "isFolder" set.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

final class NewFolderClickListener
  implements View.OnClickListener
{
  final BottomBar bottomBar;

  NewFolderClickListener(BottomBar paramBottomBar)
  {
    this.bottomBar = paramBottomBar;
  }

  public final void onClick(View paramView)
  {
    BookmarkActivity localBookmarkActivity = (BookmarkActivity)this.bottomBar.clientView.getActivity();
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("new", true);
    localBundle.putBoolean("isFolder", true);
    paramView.post(new NewFolderRunnable(this, localBookmarkActivity, localBundle));
  }
}
