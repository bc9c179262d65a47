/*
 * Opens the sort menu from the sort bar. The menu resource is inflated into clientView.sortMenu,
 * which is then populated, marked with the current sortOrder and shown as a drop-down anchored to
 * the sort bar. Nothing happens when sortMenu is null.
 */
package com.mx.garralia.bookmark;

import android.view.View;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxMenuInflater;

final class SortClickListener
  implements View.OnClickListener
{
  final BookmarkClientView clientView;
  final MxMenuInflater inflater;

  SortClickListener(BookmarkClientView paramBookmarkClientView, MxMenuInflater paramMxMenuInflater)
  {
    this.clientView = paramBookmarkClientView;
    this.inflater = paramMxMenuInflater;
  }

  public final void onClick(View paramView)
  {
    if (this.clientView.sortMenu == null)
      return;
    if (this.clientView.sortMenu.isShowing())
    {
      this.clientView.sortMenu.show();
      return;
    }
    this.inflater.inflate(R.xml.bookmark_contextmenu_sort, this.clientView.sortMenu);
    this.clientView.sortMenu.populate();
    BookmarkClientView.restoreSortSelection(this.clientView, this.clientView.sortOrder);
    this.clientView.sortMenu.showAsDropDown(this.clientView.sortBar);
  }
}
