/*
 * Context menu view for the bookmark list that keeps its client view and forwards each chosen item
 * to the click callback held by ContextMenuView.
 */
package com.mx.garralia.bookmark;

import android.view.ViewGroup;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MenuItemClickListener;

final class BookmarkContextMenu extends ContextMenuView
{
  final BookmarkClientView clientView;

  BookmarkContextMenu(BookmarkClientView paramBookmarkClientView, ViewGroup paramViewGroup, MenuItemClickListener paramMenuItemClickListener, int paramInt)
  {
    super(paramViewGroup, paramMenuItemClickListener, paramInt);
    this.clientView = paramBookmarkClientView;
  }

  @Override
  protected final void onItemSelected(MenuItem paramMenuItem)
  {
    // The menu info passed on is null, so the callback receives only the item.
    this.callback.onMxMenuItemClick(paramMenuItem, null);
  }
}
