/*
 * On any touch, hides the soft keyboard and clears focus from the search box if that box has
 * focus.
 */
package com.mx.garralia.bookmark;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener
  implements View.OnTouchListener
{
  final BookmarkClientView clientView;

  SearchTouchListener(BookmarkClientView paramBookmarkClientView)
  {
    this.clientView = paramBookmarkClientView;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if (this.clientView.searchInput.hasFocus())
    {
      this.clientView.inputMethodManager.hideSoftInputFromWindow(this.clientView.getApplicationWindowToken(), 0);
      this.clientView.searchInput.clearFocus();
    }
    // Returning false leaves the touch unconsumed, so the touched view still handles it normally.
    return false;
  }
}
