/*
 * Applies a chosen sort: the item's command id sets the sort type, the client view's sortOrder is
 * applied, and the cursor is reloaded.
 */
package com.mx.garralia.bookmark;

import android.view.ContextMenu;

import com.mx.braretro.MenuItem;
import com.mx.braretro.MenuItemClickListener;

final class SortMenuItemListener
  implements MenuItemClickListener
{
  final BookmarkClientView clientView;

  SortMenuItemListener(BookmarkClientView paramBookmarkClientView)
  {
    this.clientView = paramBookmarkClientView;
  }

  public final void onMxMenuItemClick(MenuItem paramMenuItem, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    // sortOrder is read only after setSortType returns, so applySort sees any value that call
    // stored.
    BookmarkClientView.setSortType(this.clientView, paramMenuItem.getCommandId());
    BookmarkClientView.applySort(this.clientView, this.clientView.sortOrder);
    this.clientView.reloadCursor();
  }
}
