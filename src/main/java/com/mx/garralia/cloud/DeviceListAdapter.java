/*
 * Renders send targets from DeviceInfo items in one row layout, choosing the icon and name colour
 * by device type. The cloud entry gets a cloud icon, the load placeholder gets an animated loader,
 * and any other device gets its own icon with a colour set by its online state. When the list
 * holds exactly one entry, a "no device" notice is shown inside that row.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class DeviceListAdapter extends ArrayAdapter {
	final MxCloudSendActivity activity;
	
	public DeviceListAdapter(MxCloudSendActivity activity, Context context) {
	    // Resource 0 is passed because getView inflates its own rows and does not use the default
	    // binding.
	    super(context, 0);
	    this.activity = activity;
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			convertView = View.inflate(this.getContext(), R.layout.remote_devices_list_item, null);
		}
		DeviceInfo data = (DeviceInfo) getItem(position);
		LinearLayout devicevinfocontainer = (LinearLayout) convertView.findViewById(R.id.remote_device_info_container);
		ImageView icon = (ImageView) convertView.findViewById(R.id.device_item_icon);
		// 0 is VISIBLE. The icon is reset here because a recycled row may have been hidden earlier
		// as a stopped loader.
		icon.setVisibility(0);
		TextView devicename = (TextView) convertView.findViewById(R.id.remote_device_name);
		TextView textview1 = (TextView) convertView.findViewById(R.id.remote_device_info_text);

		if(data.deviceType.equals("device/cloud")) {
			devicename.setTextColor(this.activity.getResources().getColor(R.color.dsnd_device_list_online_text));
			icon.setImageResource(R.drawable.device_data_send_icon_cloud);
		} else if(data.deviceType.equals("device/load")) {
			devicename.setTextColor(this.activity.getResources().getColor(R.color.dsnd_device_list_online_text));
			AnimationDrawable loaderDrawable = (AnimationDrawable) this.activity.getResources().getDrawable(R.drawable.cloud_device_load_list);
			icon.setImageDrawable(loaderDrawable);
			// The placeholder animates while its id is "loading". Any other id stops the animation
			// and hides the icon with 4 (INVISIBLE), which keeps its space in the layout.
			if("loading".equals(data.deviceId)) {
				loaderDrawable.start();
				icon.setVisibility(0);
			} else {
				loaderDrawable.stop();
				icon.setVisibility(4);
				String s2 = MxCloudSendActivity.TAG;
			}
		} else {
			icon.setImageResource(data.iconRes);
			if(data.online)
				devicename.setTextColor(this.activity.getResources().getColor(R.color.dsnd_device_list_online_text));
			else
				devicename.setTextColor(this.activity.getResources().getColor(R.color.dsnd_device_list_offline_text));
		}
		devicename.setText(data.deviceName);
		// With exactly one entry, the info area is shown (0, VISIBLE) with the no-device text;
		// otherwise 8 (GONE) removes it from the layout.
		if(getCount() == 1) {
			textview1.setText(R.string.dsnd_no_device);
			textview1.setVisibility(0);
			devicevinfocontainer.setVisibility(0);			
		} else {
			devicevinfocontainer.setVisibility(8);
		}
		return convertView;
	}
}
