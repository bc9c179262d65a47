/*
 * Builds and handles the long-press menu of the bookmark list. onCreateMxContextMenu chooses the
 * folder menu or the bookmark menu from the BookmarkItem tagged on the pressed row.
 * onMxMenuItemClick reads that same tag to edit, delete, open or add the item to quick dial. Both
 * methods cast the menu info to AdapterView.AdapterContextMenuInfo and act on nothing when the row
 * has no tag.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxMenuInflater;

final class ContextMenuListener
  implements com.mx.braretro.ContextMenuListener
{
  final BookmarkClientView clientView;

  ContextMenuListener(BookmarkClientView paramBookmarkClientView)
  {
    this.clientView = paramBookmarkClientView;
  }

  public final void onMxMenuItemClick(MenuItem paramMenuItem, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    BookmarkItem localBookmarkItem = (BookmarkItem)localAdapterContextMenuInfo.targetView.getTag();
    if (localBookmarkItem == null)
      return;
    switch (paramMenuItem.getCommandId())
    {
    default:
      return;
    case R.id.bm_edit:
      // The edit view receives "edit" plus the item's title, parent and _id, and then either
      // "isFolder" or the url, so one bundle shape serves both folders and bookmarks.
      Bundle localBundle = new Bundle();
      localBundle.putBoolean("edit", true);
      localBundle.putString("title", localBookmarkItem.title);
      localBundle.putLong("parent", localBookmarkItem.parent);
      localBundle.putLong("_id", localBookmarkItem.id);
      if (localBookmarkItem.isFolder)
        localBundle.putBoolean("isFolder", true);
      else
        localBundle.putString("url", localBookmarkItem.url);
      BookmarkActivity localBookmarkActivity = (BookmarkActivity)this.clientView.getActivity();
      localBookmarkActivity.getViewManager().showView(localBookmarkActivity.createEditView(localBundle));
      return;
    case R.id.bm_delete:
      // A folder goes through deleteBookmarkTree so its contents are removed too. Afterwards the
      // list cursor is requeried and the adapter notified so the deleted row disappears.
      if (localBookmarkItem.isFolder)
        BookmarkDb.deleteBookmarkTree(localBookmarkItem.id);
      else
        BookmarkDb.deleteBookmark(localBookmarkItem.id);
      this.clientView.adapter.getCursor().requery();
      this.clientView.adapter.notifyDataSetChanged();
      return;
    case R.id.open_new_tab_in_url_background:
      BookmarkClientView.openInBackgroundTab(localBookmarkItem.url);
      return;
    case R.id.open_new_tab_in_url:
      this.clientView.openInNewTab(localBookmarkItem.url);
      return;
    case R.id.add_quick_open:
      String str = localBookmarkItem.url;
      if (str != null)
      {
        if (!str.contains("://"))
          str = "http://" + str;
        QuickDialDao.addQuickDial(this.clientView.getContext(), localBookmarkItem.title, str);
      }
      return;
    }
  }

  public final boolean onCreateMxContextMenu(ContextMenuView paramContextMenuView, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    BookmarkItem localBookmarkItem = (BookmarkItem)localAdapterContextMenuInfo.targetView.getTag();
    // Returns true even when no item is tagged, which leaves the menu empty.
    if (localBookmarkItem == null)
      return true;
    MxMenuInflater localMxMenuInflater = new MxMenuInflater(this.clientView.getContext());
    if (localBookmarkItem.isFolder)
    {
      localMxMenuInflater.inflate(R.xml.bookmark_contextmenu_folder, paramContextMenuView);
      return true;
    }
    localMxMenuInflater.inflate(R.xml.bookmark_contextmenu_item, paramContextMenuView);
    return true;
  }
}
