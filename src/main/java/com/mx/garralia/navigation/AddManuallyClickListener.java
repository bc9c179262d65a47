/*
 * Opens the manual quick-dial entry screen from the add screen with the add action and request
 * code 1. It then closes the add screen and records a statistics tap.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class AddManuallyClickListener
  implements View.OnClickListener
{
  final MxAddActivity activity;

  AddManuallyClickListener(MxAddActivity mxAddActivity)
  {
    this.activity = mxAddActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, MxAddManuallyActivity.class);
    // SaveClickListener inserts a new entry when the manual screen's action equals this string.
    localIntent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
    this.activity.startActivityForResult(localIntent, 1);
    this.activity.finish();
    StatisticsManager.getInstance().recordButtonTap(16, 1);
    StatisticsManager.getInstance().recordButtonTap(16, 1);
  }
}
