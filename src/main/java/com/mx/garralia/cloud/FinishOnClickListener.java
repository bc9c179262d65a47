/*
 * Closes the send screen when the attached view is clicked, by finishing the activity it was built
 * with.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class FinishOnClickListener
  implements View.OnClickListener
{
  final MxCloudSendActivity activity;

  FinishOnClickListener(MxCloudSendActivity paramMxCloudSendActivity)
  {
    this.activity = paramMxCloudSendActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.activity.finish();
  }
}
