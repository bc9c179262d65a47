/*
 * Opens the app center activity with a start page under the currentUrl extra. It then closes the
 * add screen and records a statistics tap.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class AppCenterClickListener
  implements View.OnClickListener
{
  final MxAddActivity activity;

  AppCenterClickListener(MxAddActivity mxAddActivity)
  {
    this.activity = mxAddActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, MxAppCenterActivity.class);
    localIntent.putExtra("currentUrl", "http://apps.browser.example/webapp/");
    this.activity.startActivity(localIntent);
    // Finishing removes the add screen from the back stack, so going back from the app center does
    // not return to it.
    this.activity.finish();
    StatisticsManager.getInstance().recordButtonTap(16, 2);
    StatisticsManager.getInstance().recordButtonTap(16, 2);
  }
}
