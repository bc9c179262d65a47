/*
 * Shows the stored items of one subscribed RSS channel as a list and refreshes them through a
 * background update task. The constructor reads the channel id from RssActivity and loads the
 * channel's url and title. It then either binds the stored items or, when none are stored, starts
 * an update. A CursorAdapter over the channel's item rows draws each row; tapping a row opens its
 * url in the browser activity and marks it read. The update task reports back through mHander
 * under id 8388616, which rebinds the list, while skin broadcasts repaint the header, bottom panel
 * and row background.
 */
package com.mx.garralia.rss;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.UserGuideManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.SkinResource;
import com.mx.calnovan.DateUtil;

public class RssChannelItemListView extends MxClientView implements CommandHandler, ActionReceiver {

    private MxActivity        mActivity;
    private TextView          mChannelTitle;
    /**
     * Shared constant state of the skin's row background; bindView creates a fresh drawable from
     * it for each row, so no single drawable is attached to many views.
     */
    private Drawable.ConstantState mItemViewBgCache;
    // subscribe channel's id
    private int               mChannel_Id     = -1;
    // subscribe channel's url
    private String            mUrl            = "";

    private String            mTitle          = "";

    private CursorAdapter     mAdapter        = null;

    private MxListView        mListView;
    /**
     * Cursor behind mAdapter; loadChannelItem replaces it and destory closes it.
     */
    private Cursor            mCursor         = null;

    private View              mTopHeader;

    private View              mBottomPanel;

    private UserGuideManager   mHelper         = null;
    /**
     * Static, so it is shared by every instance; it is set only to true, when a load finds at
     * least one item, and gates guide 64 on the way back.
     */
    private static boolean    mFlag           = false;

    /**
     * Order matters: the skin receiver is registered first, the channel id must be read before
     * initData and loadData use it, and setupListView must run before loadData because
     * loadChannelItem attaches its adapter to mListView.
     */
    public RssChannelItemListView(MxActivity activity) {
        super(activity);
        BroadcastManager.getInstance().register("skin_broadcast", this);
        this.mActivity = activity;
        mChannel_Id = RssActivity.getChannelId();
        mHelper = UserGuideManager.getInstance();
        setupListView();
        // load the channel's url and title
        initData(mChannel_Id);
        loadData();
    }

    /**
     * Chooses by stored item count: with stored items they are bound at once and guide 256 is
     * shown; with none, update is called to fetch them.
     */
    private void loadData() {
        int count = RssDbWrapper.getChannelItemCountByChannelId(BrowserDatabase
                        .getInstance().getUserDb(), mChannel_Id);
        if (count > 0) {
            loadChannelItem();
            if (mHelper != null) {
                mHelper.showGuide(256);
            }
        } else {
            update();
        }
    }

    /**
     * Without network, binds whatever is stored, or shows the network dialog when nothing is; the
     * probe cursor only serves the count and is closed in finally. With network, stored items are
     * bound first so the list is filled during the fetch, then an RssUpdateTask is started unless
     * the task manager already holds one with id 8388616, in which case only a toast appears.
     */
    private void update() {
        if (!AppUtils.isNetworkAvailable(mActivity)) {
            Cursor c = null;
            try {
                c = RssDbWrapper.getChannelItemByChannelId(
                        BrowserDatabase.getInstance().getUserDb(), mChannel_Id);
                if (c.getCount() > 0) {
                    loadChannelItem();
                } else {
                    RssDialog.checkNetworkDialog(mActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else {
            loadChannelItem();
            MxAsyncTaskRequest task = MxTaskManager.getInstance().findTask(8388616);
            if (task != null) {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.wg_rss_task_updating), Toast.LENGTH_SHORT).show();
            } else {
                RssUpdateTask rssUpdateTasks = new RssUpdateTask(mActivity, mHander,
                        8388616, mUrl, mChannel_Id);
                MxTaskManager.getInstance().executeTask(rssUpdateTasks);
            }
        }
    }

    /**
     * Resets the channel's update counter to 0 even for id -1, then for a real id copies url and
     * title from the first matching row; with no matching row, mUrl and mTitle keep their empty
     * defaults.
     */
    private void initData(int id) {
        RssChannelUpdate.setChannelUpdCount(id, 0);
        if (id == -1) {
            return;
        } else {
            Cursor c = null;
            try {
                SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
                c = RssDbWrapper.getChannelById(db, id);
                if (c.moveToFirst()) {
                    mUrl = c.getString(RssDbWrapper.getChannelById(db, id).getColumnIndex(
                            "url"));
                    mTitle = c.getString(RssDbWrapper.getChannelById(db, id).getColumnIndex(
                            "title"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private void setupListView() {
        mListView = new MxListView(getContext());
        mListView.setMxContextMenuListener(new MxListViewContextMenuListener());
        // Returning true consumes the long click after the context menu opens.
        mListView.setOnLongClickListener( new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mListView.showContextMenu();
                return true;
            }
        });
        addView(mListView);
    }

    /**
     * Builds a new cursor and adapter on every call, so it also serves as the refresh after an
     * update finishes.
     */
    private void loadChannelItem() {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
        mCursor = RssDbWrapper.getChannelItemByChannelId(db, mChannel_Id);
        if (mCursor.getCount() > 0) {
            mFlag = true;
        }
        mItemViewBgCache = SkinResource.getInstance().getDrawable(R.drawable.bm_bookmark_bg).getConstantState();
        mAdapter = new CursorAdapter(mActivity, mCursor) {

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                view.setBackgroundDrawable(mItemViewBgCache.newDrawable());
                // A read value of 0 shows the unread icon; any other value shows the read icon.
                int readState = cursor.getInt(cursor.getColumnIndex("read"));
                ImageView img = (ImageView) view.findViewById(R.id.wg_rss_channel_item_read_tip);
                if (readState == 0) {
                    img.setBackgroundResource(R.drawable.list_rss_unread);
                } else {
                    img.setBackgroundResource(R.drawable.list_rss_read);
                }
                TextView listTitle = (TextView) view.findViewById(R.id.wg_mgr_list_title);
                TextView listDescription = (TextView) view
                                .findViewById(R.id.wg_mgr_list_description);
                String title = cursor.getString(cursor.getColumnIndex("title"));
                // For a language code containing zh every whitespace character is removed, e.g.
                // "新闻 标题" becomes "新闻标题"; otherwise each whitespace character becomes one space,
                // so "Hello\n world" becomes "Hello  world" before trim. A null or empty title
                // shows as "".
                if (title != null && !title.equals("")) {
                    if (MxBrowserProperties.getInstance().getLanguageCode().contains("zh")) {
                        title = title.replaceAll("\\s*", "");
                        title =title.trim();
                    } else {
                        title = title.replaceAll("\\s", " ");
                        title = title.trim();
                    }
                } else {
                    title = "";
                }
                String description = cursor.getString(cursor
                                .getColumnIndex("description"));

                // Html.fromHtml first turns the markup into plain text, e.g. "<p>A&amp;B</p>"
                // gives "A&B" with trailing newlines; the same whitespace rule then applies and
                // trim leaves "A&B".
                if (description != null && !description.equals("")) {
                    if (MxBrowserProperties.getInstance().getLanguageCode().contains("zh")) {
                        description = Html.fromHtml(description).toString().replaceAll("\\s*", "");
                        description = description.trim();
                    } else {
                        description = Html.fromHtml(description).toString().replaceAll("\\s", " ");
                        description = description.trim();
                    }
                } else {
                    description = "";
                }
                TextView date = (TextView) view.findViewById(R.id.wg_mgr_channel_item_date);
                Long pubDate = cursor.getLong(cursor.getColumnIndex("pub_Date"));
                // A pub_Date of 0 counts as unknown and leaves the date field blank.
                if (pubDate == 0) {
                    date.setText("");
                } else {
                    date.setText(DateUtil.formatDate(mActivity, pubDate));
                }
                listTitle.setText(title);
                listDescription.setText(description);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(mActivity).inflate(R.layout.wg_rss_mgr_channel_item,
                                null);
            }

        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id passed here is the row's _id value, which is used to look up the url
                // column index for the clicked item.
                String url = mCursor.getString(
                        RssDbWrapper.getChannelItemId(BrowserDatabase.getInstance().getUserDb(),
                                (int)id).getColumnIndex("url"));
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getContext());
                String mode = p.getString("rss_read_mode_settings", "new_open");
                boolean tcFlag = p.getBoolean("rss_open_mode_choose", true);
                // Records the clicked position and channel in static fields before leaving this
                // view.
                RssDataStructure.RssData.position = position;
                RssDataStructure.RssData.channel_id = mChannel_Id;
                Intent intent = new Intent();
                intent.setClassName(mActivity, MxBrowserActivity.class.getName());
                intent.setAction("com.mx.garralia.OPEN_URL");
                // Asks for wap mode when the open-mode preference is on (it defaults to true),
                // except for urls containing the one excluded address.
                if ( tcFlag && !url.contains("http://humor.example/") ) {
                    intent.putExtra("mode", "wap");
                }
                // Opens in a new tab only when the read mode is "new_open", which is also the
                // default.
                intent.putExtra("newtab", mode.equalsIgnoreCase("new_open"));
                intent.putExtra("url", url);
                intent.putExtra("appid", "com.mx.rssreader");
                mActivity.startActivity(intent);
                // The row is marked read after the browser is started; a failed update is only
                // logged and does not block opening the url.
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("read", Integer.valueOf(1));
                    BrowserDatabase.getInstance()
                            .getUserDb()
                            .update("channel_item", cv,
                                    "_id = '" + id + "'", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
        // Restores a position saved in RssActivity, placing that item 2 pixels below the list top;
        // -1 means nothing was saved.
        if ( RssActivity.getPosition() != -1 ) {
            // return the last position of list
            mListView.setItemsCanFocus(true);
            mListView.setSelectionFromTop(RssActivity.getPosition(),
                        2);
        }
    }

    @Override
    public void destory() {
        if (mCursor != null) {
            mCursor.close();
        }
        BroadcastManager.getInstance().unregister(this);
    }

    @Override
    public void onActive() {
        RssActivity.CURRENT_VIEW = "channel_list_item";
        mTopHeader = View.inflate(mActivity, R.layout.wg_rss_channel_item_view_top, null);
        mBottomPanel = View.inflate(mActivity, R.layout.wg_rss_mgr_channel_item_bottom, null);
        mChannelTitle = (TextView) mTopHeader.findViewById(R.id.rss_channel_title);
        // The header reads as the manager title, a dash, then the channel title, e.g. "RSS—News"
        // for a channel titled "News".
        mChannelTitle.setText(getContext().getText(R.string.wg_rss_mgr_title) + "—" + mTitle);
        changeSkin();
        mActivity.setTopContentView(mTopHeader);
        mActivity.setBottomContentView(mBottomPanel);
        MxActivity.bindClickEvent(R.id.channel_item_return,
                mBottomPanel.findViewById(R.id.channel_item_return), 32825,
                this);
        MxActivity.bindClickEvent(R.id.channel_item_fresh,
                mBottomPanel.findViewById(R.id.channel_item_fresh), 32823,
                this);

    }

    @Override
    public void onDeActive() {
        mActivity.resetTopPanel();
        mActivity.resetBottomPanel();
    }

    @Override
    public boolean handleCommand(int commandid, View view) {
        switch (commandid) {
        case 32825:
            if (canGoBack()) {
                if (mHelper != null && mFlag) {
                    mHelper.showGuide(64);
                }
                goBack();
            } else {
                MxClientView clientView = new RssChannelListView(mActivity);
                mActivity.activeClientView(clientView);
            }
            break;
        case 32823:
            if (!AppUtils.isNetworkAvailable(mActivity)) {
                RssDialog.checkNetworkDialog(mActivity);
            } else {
                update();
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * For message 8388616, arg1 0 shows the progress dialog; arg1 1 rebinds the list, cancels the
     * dialog if it is showing and shows the update toast. Any other arg1 or message is ignored.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 8388616:
                if (msg.arg1 == 0) {
                    RssActivity.showProgressDialog(mActivity);
                } else if (msg.arg1 == 1) {
                    loadChannelItem();
                    if (RssActivity.mProgressDialog != null && RssActivity.mProgressDialog.isShowing()) {
                        RssActivity.mProgressDialog.cancel();
                    }
                    RssDialog.showUpdateToast(mActivity);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Creates no menu items and ignores item clicks, so the long-click menu holds nothing this
     * class adds.
     */
    private class MxListViewContextMenuListener implements MxContextMenu.MxContextMenuListener {

        @Override
        public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            return false;
        }

        @Override
        public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {

        }
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            changeSkin();
        }
    }

    /**
     * The new row background reaches only rows bound afterwards; rows already drawn keep the old
     * one until they are bound again.
     */
    private void changeSkin() {
        mItemViewBgCache = SkinResource.getInstance().getDrawable(R.drawable.bm_bookmark_bg).getConstantState();
        mTopHeader.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.title_bg));
        mBottomPanel.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tb_bg));
    }
}
