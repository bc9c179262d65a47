/*
 * Reacts to each edit of the search box. It shows the clear button while there is any text and
 * refilters the list through filterFolders.
 */
package com.mx.garralia.bookmark;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher
  implements TextWatcher
{
  final BookmarkClientView clientView;

  SearchTextWatcher(BookmarkClientView paramBookmarkClientView)
  {
    this.clientView = paramBookmarkClientView;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramCharSequence.length() > 0)
      this.clientView.clearButton.setVisibility(View.VISIBLE);
    else
      this.clientView.clearButton.setVisibility(View.GONE);
    // Filtering runs on every change, including when the text becomes empty after clearing.
    this.clientView.filterFolders(paramCharSequence);
  }
}
