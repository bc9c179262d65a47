/*
 * Passes a tap on the bottom bar's return button to the client view's goBack.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class BackClickListener
  implements View.OnClickListener
{
  final BottomBar bottomBar;

  BackClickListener(BottomBar paramBottomBar)
  {
    this.bottomBar = paramBottomBar;
  }

  public final void onClick(View paramView)
  {
    this.bottomBar.clientView.goBack();
  }
}
