/*
 * Starts a favorites sync from the bottom bar for a signed-in user and keeps the FavoritesSync
 * instance in bottomBar.syncTask. An anonymous user instead sees a short toast and is sent to the
 * account screen.
 */
package com.mx.garralia.bookmark;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.tablet.R;

final class SyncClickListener
  implements View.OnClickListener
{
  final BottomBar bottomBar;

  SyncClickListener(BottomBar paramBottomBar)
  {
    this.bottomBar = paramBottomBar;
  }

  public final void onClick(View paramView)
  {
    AccountManager.getInstance();
    if (!AccountManager.isCurrentUserAnonymous())
    {
      this.bottomBar.syncTask = FavoritesSync.getInstance();
      this.bottomBar.syncTask.startSync(this.bottomBar.getContext(), false);
      return;
    }
    // A duration of 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.bottomBar.getContext(), this.bottomBar.getContext().getString(R.string.sync_no_login), 0).show();
    this.bottomBar.getContext().startActivity(new Intent(this.bottomBar.getContext(), AccountActivity.class));
  }
}
