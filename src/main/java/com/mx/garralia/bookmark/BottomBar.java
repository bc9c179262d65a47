/*
 * Bottom toolbar of the bookmark screen. It inflates its layout into itself and wires the return,
 * new-folder, sync and add buttons to listeners that reach back through clientView. It also
 * applies skin backgrounds. syncTask holds the FavoritesSync instance once the sync button has
 * started it.
 */
package com.mx.garralia.bookmark;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;
import com.mx.braretro.SkinManager;

final class BottomBar extends LinearLayout
{
  BookmarkClientView clientView;
  FavoritesSync syncTask;

  public BottomBar(BookmarkClientView paramBookmarkClientView)
  {
    super(paramBookmarkClientView.getContext());
    inflate(paramBookmarkClientView.getContext(), R.layout.bm_bottom_bar, this);
    this.clientView = paramBookmarkClientView;
    findViewById(R.id.tb_btn_return).setOnClickListener(new BackClickListener(this));
    findViewById(R.id.bm_newfolder).setOnClickListener(new NewFolderClickListener(this));
    findViewById(R.id.bm_sync).setOnClickListener(new SyncClickListener(this));
    findViewById(R.id.bm_addbookmark).setOnClickListener(new AddBookmarkClickListener(this));
    findViewById(R.id.bm_bottom).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_bg));
    // newDrawable gives each of the three buttons its own Drawable from one ConstantState, so they
    // do not share a single drawable's state and bounds.
    Drawable.ConstantState localConstantState = SkinManager.getInstance().getDrawable(R.drawable.tb_btn_bg).getConstantState();
    findViewById(R.id.bm_sync).setBackgroundDrawable(localConstantState.newDrawable());
    findViewById(R.id.tb_btn_return).setBackgroundDrawable(localConstantState.newDrawable());
    findViewById(R.id.bm_newfolder).setBackgroundDrawable(localConstantState.newDrawable());
  }

  protected final void finalize()
    throws Throwable
  {
    super.finalize();
  }
}
