/*
 * Hides the sort bar while the search box has focus. The bar comes back only when focus leaves an
 * empty box; leaving with text in the box keeps it hidden.
 */
package com.mx.garralia.bookmark;

import android.text.TextUtils;
import android.view.View;

final class SearchFocusListener
  implements View.OnFocusChangeListener
{
  final BookmarkClientView clientView;

  SearchFocusListener(BookmarkClientView paramBookmarkClientView)
  {
    this.clientView = paramBookmarkClientView;
  }

  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.clientView.sortBar.setVisibility(View.GONE);
      return;
    }
    if (TextUtils.isEmpty(this.clientView.searchInput.getText()))
    {
      this.clientView.sortBar.setVisibility(View.VISIBLE);
      return;
    }
  }
}
