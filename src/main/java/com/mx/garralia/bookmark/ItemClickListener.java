/*
 * Handles taps in the bookmark list. Tapping a folder swaps the list cursor for that folder's
 * children and records it as the current folder. Tapping a bookmark opens its url in a new tab.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BookmarkClientView clientView;

  ItemClickListener(BookmarkClientView paramBookmarkClientView)
  {
    this.clientView = paramBookmarkClientView;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    BookmarkItem localBookmarkItem = (BookmarkItem)paramView.getTag();
    if (localBookmarkItem == null)
      return;
    if (localBookmarkItem.isFolder)
    {
      // The activity stops managing the old cursor before changeCursor closes it, so it never
      // requeries a closed cursor. paramLong is the adapter's row id, used here as the folder's
      // _id.
      this.clientView.getActivity().stopManagingCursor(this.clientView.adapter.getCursor());
      this.clientView.adapter.changeCursor(BookmarkDb.queryChildrenOrdered(paramLong, this.clientView.sortOrder));
      this.clientView.getActivity().startManagingCursor(this.clientView.adapter.getCursor());
      BookmarkClientView.currentFolderId = paramLong;
      BookmarkClientView.currentFolderTitle = localBookmarkItem.title;
      return;
    }
    this.clientView.openInNewTab(localBookmarkItem.url);
  }
}
