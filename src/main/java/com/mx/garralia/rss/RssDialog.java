/*
 * Two UI helpers. One is a network-error alert whose positive button tries to open the system
 * wireless settings screen. The other is a short toast that reports the last RSS update using the
 * count from RssUpdateTask.
 */
package com.mx.garralia.rss;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

public class RssDialog {
	
	public static void checkNetworkDialog(final Context con)
	{
		final AlertDialog tip = new AlertDialog.Builder(con)
			.setIcon(R.drawable.download_state_failed)
			.setTitle(con.getText(R.string.alert))
			.setMessage(con.getString(R.string.network_error))
			.setPositiveButton(con.getText(R.string.wg_rss_set_network), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName componentName = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					
					intent.setComponent(componentName);
					
					// If the settings activity cannot be started, the exception is printed and the
					// dialog simply closes.
					try {
						con.startActivity(intent);	
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton(con.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				// Has no action of its own; AlertDialog dismisses itself when a button is pressed.
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.create();
		
		tip.show();
	}
	
	public static void showUpdateToast(Context con)
	{
		StringBuilder sb = new StringBuilder();
		int UpdateCount = RssUpdateTask.getUpdateCount();
		// A count of 3 shows the finished message followed by "(3)". A count of zero or less shows
		// the other message with no number.
		if (UpdateCount > 0) {
			sb.append(con.getString(R.string.wg_rss_update_finished).toString());
			sb.append("(");
			sb.append(UpdateCount);
			sb.append(")");
		} else {
			sb.append(con.getString(R.string.wg_rss_data_updated).toString());
		}
		//Rss更新完成Toast
		Toast.makeText(con,sb, Toast.LENGTH_SHORT).show();
	}
}
