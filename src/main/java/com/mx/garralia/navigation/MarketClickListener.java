/*
 * Opens the add-ons market page in the browser activity with a local app id extra. It then closes
 * the add screen and records a statistics tap.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;

final class MarketClickListener
  implements View.OnClickListener
{
  final MxAddActivity activity;

  MarketClickListener(MxAddActivity mxAddActivity)
  {
    this.activity = mxAddActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent("com.mx.garralia.OPEN_IN_NEW");
    localIntent.setClass(this.activity, MxBrowserActivity.class);
    localIntent.setData(Uri.parse("mx://addons/market"));
    localIntent.putExtra("appid", "com.mx.garralia.local");
    this.activity.startActivity(localIntent);
    this.activity.finish();
    StatisticsManager.getInstance().recordButtonTap(16, 3);
  }
}
