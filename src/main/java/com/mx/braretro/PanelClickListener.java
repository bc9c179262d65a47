/*
 * Click handler that passes its stored id and the clicked view to the panel's command handler,
 * read at click time, so a replaced commandListener also applies to existing views.
 */
package com.mx.braretro;

import android.view.View;

final class PanelClickListener
  implements android.view.View.OnClickListener
{

  public final void onClick(View v)
  {
      panel.commandListener.handleCommand(position, v);
  }

  PanelClickListener(MxNormalPanel mxnormalpanel, int i)
  {
      panel = mxnormalpanel;
      position = i;
  }

  final MxNormalPanel panel;
  final int position;
}
