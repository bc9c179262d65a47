/*
 * Holds references to the views of one addon row together with the adapter that owns them. The
 * action button switches between the disable and enable states, and the status icon marks an
 * update.
 */
package com.mx.garralia.addons;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class AddonViewHolder {
	public LinearLayout root;
	public RelativeLayout contentLayout;
	public ImageView iconView;
	public TextView titleView;
	public TextView descriptionView;
	public ImageView statusIcon;   //更新标记
	public ImageButton actionButton;  //指的是“关闭”和“启用”两种状态的按钮
	public ImageButton menuButton;
	public ImageButton settingsButton;
	final AddonsAdapter owner;

	public AddonViewHolder(AddonsAdapter addonsAdapter) {
		owner = addonsAdapter;
	}
}
