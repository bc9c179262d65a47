/*
 * Activity hosting the RSS screens. onCreateMxActivity records the intent's action, channel id,
 * position and network-error flag; channel id and position are static and are read elsewhere
 * through getters. setupUI then cancels the RSS notification and chooses the channel-item list
 * view or the channel list view from the action. The back key is routed to one of two commands
 * through handleCommand, depending on the static CURRENT_VIEW.
 */
package com.mx.garralia.rss;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;

public class RssActivity extends MxActivity {
	public static ProgressDialog mProgressDialog = null;
	/**
	 * Static and compared in onKeyDown: the value "channel_list_item" selects one back command,
	 * and any other value, including null, selects the other.
	 */
	public static String CURRENT_VIEW = "channel_list"; // channel_list,
														// channel_list_item
	private String mAction = "";
	/**
	 * Static, so other classes read it through getChannelId without an instance; it is overwritten
	 * on every create, and setupUI can overwrite it again.
	 */
	private static int mChannel_Id = -1;
	private static int mPosition = -1;
	private boolean networkError = false;
	
	public interface RssWidgetListener {
		void onCancelFromWidget(int position);
		void onAddToWidget(int position);
	}

	@Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
		MxBrowserProperties.getInstance().init(this);
		// getAction may return null, which is why setupUI checks mAction for null before each
		// comparison.
		mAction = this.getIntent().getAction();
		mChannel_Id = this.getIntent().getIntExtra("channel_id", -1);
		mPosition = this.getIntent().getIntExtra("position", -1);
		networkError = this.getIntent().getBooleanExtra("network_error", false);
		
        showBottomContent();
        
		
    }

	@Override
	protected void initMainMenu(MxMenu menu) {
		
	}

	@Override
    protected void setupUI() {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The notification's id is the resource id of the title string, so the same value has to
	    // be used here to cancel it.
	    nm.cancel(     
	    		R.string.wg_rss_mgr_title);     
		
	    MxClientView clientView;
        if(mAction != null && mAction.equals("com.mx.rsswidget.OPEN_RSS_CHANNEL_LIST")) {
        	clientView = new RssChannelItemListView(this);
        } else if(mAction != null && mAction.equals("com.mx.rsswidget.RETURN_RSS_CHANNEL_ITEM")) {
        	// For the returning action, the id and position come from static fields on
        	// RssDataStructure.RssData rather than from intent extras, replacing the values read
        	// in onCreateMxActivity.
        	mChannel_Id = RssDataStructure.RssData.channel_id;
			mPosition = RssDataStructure.RssData.position;
			clientView = new RssChannelItemListView(this);
        } else {
        	// Connectivity is checked only when the intent flags a network error, and the dialog
        	// is shown only if the network is still down; the channel list view is created either
        	// way.
        	if (networkError) {
	        	boolean isNetwork = AppUtils.isNetworkAvailable(this);
	        	if (!isNetwork) {
	        		RssDialog.checkNetworkDialog(RssActivity.this);
	        	}
        	}
        	clientView = new RssChannelListView(this);

        }
        activeClientView(clientView);
        
    }
	    
	
	public static int getChannelId() {
		return mChannel_Id;
	}

	public static void setChannelId(int id) {
		mChannel_Id = id;
	}
	
	public static int getPosition() {
		return mPosition;
	}


	/**
	 * Each call replaces the static mProgressDialog with a new spinner dialog built on the given
	 * context.
	 */
	public static void showProgressDialog(Context con) {
		mProgressDialog = new ProgressDialog(con);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(con.getString(R.string.wg_rss_progress_dialog_tip));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}	

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret;

    	// Back is always consumed here, returning true in both branches; any other key goes to the
    	// superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if ((CURRENT_VIEW != null) && (CURRENT_VIEW.equals("channel_list_item"))){
    			handleCommand(32825, null);
        		ret = true;
    		} else {
    			handleCommand(32824, null);
    			ret = true;
    		}

        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
		return ret;
	}
}
