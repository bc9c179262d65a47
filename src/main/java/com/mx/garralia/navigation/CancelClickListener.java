/*
 * Closes the manual quick-dial screen on cancel, through the activity held in that screen's
 * activity field, without setting a result.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  final MxAddManuallyActivity activity;

  CancelClickListener(MxAddManuallyActivity mxAddManuallyActivity)
  {
    this.activity = mxAddManuallyActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.activity.activity.finish();
  }
}
