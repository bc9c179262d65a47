/*
 * A bookmark screen's bottom toolbar, inflated into this layout, with three buttons: go back, add
 * a folder, and sync. It is bound to one BookmarkClientView and uses it to go back, to open the
 * folder editor, and to reload its cursor. A receiver for the sync-status broadcast is registered
 * on construction and unregistered in finalize. The skin is applied on construction and again on
 * each changeSkin call.
 */
package com.mx.garralia.bookmark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mx.garralia.account.AccountActivity;
import com.mx.melberio.AccountManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.SkinResource;

class BookmarkBottomBar extends LinearLayout {
	
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mx.garralia.syncstatus")) { 
				mClientView.refreshCursor();
			}
		}
	};
	
	public BookmarkBottomBar(final BookmarkClientView clientView)
	{
		super (clientView.getContext ());
		inflate (clientView.getContext (), R.layout.bm_bottom_bar, this);
	
		// Assigned before the receiver is registered, so a broadcast arriving right away never
		// sees a null client view.
		mClientView = clientView;
		
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.mx.garralia.syncstatus");
    	getContext().registerReceiver(syncReceiver, intentFilter);
		
		setupUI ();
		changeSkin();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		getContext().unregisterReceiver(syncReceiver);
	}
	
	void setupUI()
	{
		View v = findViewById (R.id.tb_btn_return);
        v.setOnClickListener (new OnClickListener (){
			public void onClick(View v) {
				mClientView.goBack();
			} 
        });
        
        v = findViewById (R.id.bm_newfolder);
        v.setOnClickListener (new OnClickListener (){
        	public void onClick(View v)
        	{
        		// Assumes the client view's activity is a BookmarkActivity; the cast fails
        		// otherwise.
        		final BookmarkActivity activity = (BookmarkActivity)mClientView.getActivity();
        		Bundle b = new Bundle();
        		b.putBoolean("new", true);
        		b.putBoolean("isFolder", true);
    			b.putInt("topTitle", R.string.bm_add_folder);
    			// Posting delays the view switch until after this click has been handled.
    			v.post(new Runnable() {
					
					@Override
					public void run() {
						activity.getViewManager().activeClientView(activity.createEditView(b));						
					}
				});
        	}
        });
        
        v = findViewById(R.id.bm_sync);
        v.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Only signed-in users sync; anonymous users get a notice and are sent to the
				// account screen.
				if (!AccountManager.isCurrentUserAnonymous()) {
					bookmarksync = BookmarkSync.getInstance();
					bookmarksync.sync(getContext(), false);
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.sync_no_login), Toast.LENGTH_SHORT).show();
					getContext().startActivity(new Intent(getContext(), AccountActivity.class));
				}
			}
		});
	}
	
	public void changeSkin() {
		findViewById(R.id.bm_bottom).setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tb_bg));
		// One constant state yields a separate drawable for each button, so the three backgrounds
		// do not share drawable state.
		Drawable.ConstantState dc = SkinResource.getInstance().getDrawable(R.drawable.tb_btn_bg).getConstantState();
		findViewById(R.id.bm_sync).setBackgroundDrawable(dc.newDrawable());
		findViewById(R.id.tb_btn_return).setBackgroundDrawable(dc.newDrawable());
		findViewById(R.id.bm_newfolder).setBackgroundDrawable(dc.newDrawable());
		
	}
	
	BookmarkClientView mClientView;
	BookmarkSync bookmarksync;
}
