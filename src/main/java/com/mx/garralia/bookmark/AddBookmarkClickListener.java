/*
 * Opens the empty bookmark editor when the add button is tapped. It does this by handing a bundle
 * flagged "new" to a runnable posted on the tapped view.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

final class AddBookmarkClickListener
  implements View.OnClickListener
{
  final BottomBar bottomBar;

  AddBookmarkClickListener(BottomBar paramBottomBar)
  {
    this.bottomBar = paramBottomBar;
  }

  public final void onClick(View paramView)
  {
    BookmarkActivity localBookmarkActivity = (BookmarkActivity)this.bottomBar.clientView.getActivity();
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("new", true);
    // Posting defers opening the editor until the current click has finished on the UI thread.
    paramView.post(new AddBookmarkRunnable(this, localBookmarkActivity, localBundle));
  }
}
