/*
 * Chooses the RSS item the widget shows next. It steps through the channels marked for the widget
 * one item per call, and falls back to bundled help items when a channel has no items. All
 * rotation state is static, so every instance shares one rotation. loadChannelData loads channel
 * ids from the user database on first use and registers itself with RssChannelListView, whose add
 * and cancel callbacks edit the id list. An account-change broadcast resets everything so that the
 * next call reloads.
 */
package com.mx.garralia.rss;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.rss.RssActivity.RssWidgetListener;
import com.mx.garralia.rss.RssDataStructure.RssItem;
import com.mx.garralia.rss.RssDataStructure.RssWidgetItemData;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.ActionReceiver;

import java.util.ArrayList;
import java.util.List;

public class RssWidgetUpdate

implements RssWidgetListener, ActionReceiver {

    /**
     * Channel ids in rotation order, without duplicates. The list is filled by loadIdFromDatabase
     * and edited by the widget add and cancel callbacks.
     */
    private static ArrayList<Integer> mUpdChannelIdList;


    private Context mContext;
    private static List<RssItem> helpList = null;
    /**
     * One shared item object is filled and returned by every call, so a caller holding an earlier
     * result sees it change on the next call.
     */
    private static RssWidgetItemData mRssWgItem = null;
    
    /**
     * Set only when the query finds at least one channel, so while there are none the load is
     * retried on every call.
     */
    private static boolean mIsLoaded = false;

    private static boolean mIsShowRssHelp = false;
    /*
     * mUpdChannelIdList数组位置
     */
    private static int mUpdateListPos = 0;
    /*
     * 每个数组对应的item位置
     */
    private static int mItemPos = 1;
    private static int mHelpItemPos = 0;
    /**
     * Item count of the current channel from the last successful query. It starts at -1 so the
     * end-of-channel test cannot match before any query.
     */
    private static int mItemCount = -1;
    
    static {
        mUpdChannelIdList = new ArrayList<Integer>();
    }
    
    /**
     * Registering with the broadcast manager lets onReceiveAction reset the rotation when the
     * account changes.
     */
    RssWidgetUpdate() {
        BroadcastManager broadcast = BroadcastManager.getInstance();
        broadcast.register("com.mx.garralia.ACOUNT_CHANGE",
                this); 
    }

    public RssWidgetItemData loadChannelData(Context context) {
        if(!mIsLoaded) {
            mContext = context;
            mRssWgItem = new RssWidgetItemData();
            RssChannelListView.setRssWidgetListener(this);
            loadIdFromDatabase(context);
        }
        int listSize = mUpdChannelIdList.size();
        if(listSize > 0) {
            // mItemPos is 1-based, so mItemPos - 1 items of this channel have been shown. Example:
            // channels [5, 9], where 5 holds two items. Two calls show rows 0 and 1 of channel 5
            // and leave mItemPos at 3. The next call sees 2 == 3 - 1, resets mItemPos to 1 and
            // moves to channel 9, wrapping back to 5 after the last channel.
            if(mItemCount == mItemPos - 1) {
                mItemPos = 1;
                if(mUpdateListPos == listSize - 1) {
                    mUpdateListPos = 0;
                } else {
                    mUpdateListPos++;
                }
            }
            Cursor c = null;
            try {
                int id = mUpdChannelIdList.get(mUpdateListPos);
                c = RssDbWrapper.getChannelItemByChannelId(BrowserDatabase.getInstance().getUserDb(), id);
                if (c.moveToFirst()) {
                    mIsShowRssHelp = false;
                    mItemCount = c.getCount();
                    // moveToFirst already sits on row 0, so only later items need a move.
                    if(mItemPos > 1) {
                        c.moveToPosition(mItemPos - 1);
                    }
  
                    mRssWgItem.id = id;
                    // The 0-based cursor row, which the widget puts into its click intent.
                    mRssWgItem.position = mItemPos - 1;
                    mRssWgItem.title = c.getString(c
                            .getColumnIndex("title"));
                    mRssWgItem.description = c.getString(c
                            .getColumnIndex("description"));
                    mRssWgItem.pubDate = c.getLong(c
                            .getColumnIndex("pub_Date"));
                    mItemPos++;
                } else {
                    // An empty channel switches this call to a help item.
                    mIsShowRssHelp = true;
                }
            } catch (Exception e) {
                // Exceptions are only printed. The help flag keeps its previous value, which
                // decides whether the shared item or a help item is returned.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if(!mIsShowRssHelp) {
                return mRssWgItem;
            }
        } else {
            mIsShowRssHelp = true;
        }
        if(mIsShowRssHelp) {
            // Help items are fetched once and cached for all later calls.
            if(helpList == null) {
                helpList = RssHelpParser.getInstance().getRssItemArray();
            }
            if (helpList != null && helpList.size() > 0) {
                // id 0 tells the widget there is no channel to open. The date is set to now so the
                // date view is not blanked.
                mRssWgItem.id = 0;
                mRssWgItem.title = helpList.get(mHelpItemPos).title;
                mRssWgItem.description = helpList.get(mHelpItemPos).description;
                mRssWgItem.pubDate = System.currentTimeMillis();
                if(mHelpItemPos == helpList.size() -1) {
                    mHelpItemPos = 0;
                } else {
                    mHelpItemPos++;
                }
                return mRssWgItem;
            } 
        }
        // Returns null only when neither a channel item nor a help item is available; the widget
        // then shows its connecting text.
        return null;
    }
    
    private static void loadIdFromDatabase(Context context) {
        Cursor c = null;
        try {
            c = RssDbWrapper.getChannelAddWidgetById(BrowserDatabase.getInstance().getUserDb());
            if (c.moveToFirst()) {
                mIsLoaded = true;
                int rows = c.getCount();
                for (int i = 0; i < rows ; i++) {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    // indexOf skips ids that were already added through onAddToWidget before the
                    // load.
                    int pos = mUpdChannelIdList.indexOf(id);
                    if(-1 == pos) {
                        mUpdChannelIdList.add(id);
                    }
                    c.moveToNext();
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onAddToWidget(int mChannelId) {
        int pos = mUpdChannelIdList.indexOf(mChannelId);
        if(-1 == pos) {
            mUpdChannelIdList.add(mChannelId);
        }
    }

    @Override
    public void onCancelFromWidget(int mChannelId) {
        int pos = mUpdChannelIdList.indexOf(mChannelId);
        if(pos != -1) {
            mUpdChannelIdList.remove(pos);
            if(mUpdateListPos == pos) {
                if (pos >= 0 && pos < mUpdChannelIdList.size()) {
                    mUpdateListPos = pos;
                    mItemPos = 1;
                } else {
                    mUpdateListPos = 0;
                    mItemPos = 1;
                }
            }
        }
    }
    
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if ((intent.getAction()).equals("com.mx.garralia.ACOUNT_CHANGE")) {
            mUpdChannelIdList.clear();
            mIsLoaded = false;
            mIsShowRssHelp = false; 
            mUpdateListPos = 0;
            mItemPos = 1;
            mHelpItemPos = 0;
            mItemCount = -1;
        }
    }

}
