/*
 * Background task that downloads the icon for each quick-dial entry and stores it as a blob in the
 * "icon" column of the quickdial row with that entry's id. After each icon is stored, it sends a
 * RECEIVE_IMAGE message to the handler, carrying a progress value in arg1. Entries whose drawable
 * fails to load are skipped, and no message is sent for them.
 */
package com.mx.garralia.quickdial;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxAsyncTaskRequest;

import java.util.ArrayList;

public class QuickDialTask extends MxAsyncTaskRequest {
	
	private ArrayList<QuickDialData> mIconUrl = new ArrayList<QuickDialData>();
	public final static int RECEIVE_IMAGE = 1;
	Handler mHandler = null;
	
	public QuickDialTask(Handler handler,int taskId,ArrayList<QuickDialData> iconUrl) {
		super(handler,taskId);
		mHandler = handler;
		if(mIconUrl.size()>0){
			mIconUrl.clear();
		}
		// The caller's list object itself is kept, not a copy of it.
		mIconUrl = iconUrl;
	}

	@Override
	protected void doTaskInBackground() {
		int size = mIconUrl.size();
		int p = 0;
		if(size>0) {
            SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
			// Integer share of 100 for each icon: 3 entries give 33, and more than 100 entries
			// give 0. An empty list skips this block, so the division never sees zero.
			p = 100/size;			
			for(int i=0; i < size; i++){
                long id = mIconUrl.get(i).id;
                
                BitmapDrawable bd = (BitmapDrawable) AppUtils.loadDrawable(mIconUrl.get(i).iconUrl);
                if (bd != null) {
                    byte[] b = AppUtils.bitmap2byte(bd.getBitmap());
                    ContentValues cv = new ContentValues();
                    cv.put("icon", b);
                    db.update("quickdial",cv,"_id = '"+id+"'",null);
                    if(mHandler != null){
                        Message msg = new Message();
                        msg.what = RECEIVE_IMAGE;
                        msg.arg1 = p;
                        mHandler.sendMessage(msg);
                        p+=p;
                    }
                }
			}					
			
		}
		
			
	}
	
	/**
	 * Pairs a quickdial row id with the URL its icon is downloaded from.
	 */
	public static class QuickDialData {
        public QuickDialData(long id, String url) {
            this.id = id;
            this.iconUrl = url;
        }
        public long id;
        public String iconUrl;
	}

}
