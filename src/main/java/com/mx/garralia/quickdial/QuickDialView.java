/*
 * Shows a blank-page grid of quick-dial tiles read from a database cursor, with one extra tile at
 * the end for adding an entry. The constructor registers for the account-change and
 * resource-download broadcasts and posts a delayed UPDATE_UI message. Handling that message seeds
 * default entries from a downloaded XML resource on first use, builds the adapter, inflates the
 * layout and queues icon downloads. Every later refresh goes through mHander messages, which
 * requery the shared cursor and notify the adapter. A tile with no stored icon and source type 2
 * loads its page in its own WebView, captures a snapshot, shrinks it to thumbnail size and saves
 * it back through a background task.
 */
package com.mx.garralia.quickdial;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.StatisticsDbWrapper;
import com.mx.garralia.UpdateManager;
import com.mx.garralia.account.AccountActivity;
import com.mx.melberio.AccountManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.braretro.xmlhandler.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements ActionReceiver so that onReceiveAction receives the two broadcasts registered in the
 * constructor.
 */
public class QuickDialView extends MxBrowserClientView implements ActionReceiver {
    /**
     * Set in setupUI, so it is null until the first UPDATE_UI message has been handled.
     */
    private QuickDialGridView mQuickDial;
    protected static final String LOGTAG = "MxQuickDialClientView";
    /**
     * Posted by onReceiveAction when the downloaded resource is the quick-dial one.
     */
    public static final int UPDATE_RES_DOWNLOAD_COMPLETE = 102;
    private BaseAdapter mBaseAdapter;
    /**
     * The tile that was long-pressed last. The context menu callbacks read it, so the long-click
     * listener must store it before calling showContextMenu.
     */
    private QuickDialItem mQuickDialItem;
    /**
     * Filled by MyQuickDialHandler while initQuickDialData parses. checkQuickDialData creates it
     * fresh before each parse because the handler appends to it without checking for null.
     */
    private ArrayList<QuickDialItemData> mQuickDialList;
    private static MxQuickDialClientView mQD = null;
    private File mQuickDialFile;
    /**
     * Shared by the adapter, refreshQuickDial (requery), updateIcon (replaced by a new query) and
     * destory (close). The adapter always reads the field, so it shows whichever cursor was
     * assigned last.
     */
    public Cursor mCursor;
    private final static int EVENT_MORE_APPLIST = 32773;
    private static int sInstanceCount = 0;
    private TextView mLongin;
    /**
     * Message codes used with mHander. UPDATE_DATA refreshes the account label and the grid, and
     * UPDATE_UI builds the whole view.
     */
    public final int UPDATE_DATA = 100;
    public final int UPDATE_UI = 101;
    /**
     * Defaults only. The constructor overwrites both with the thumbnail dimensions, and snapshot
     * capture needs pages at least twice these sizes.
     */
    private int mWidth = 180;
    private int mHight = 150;
    /**
     * Screen size in pixels, used to cap the bitmap that a page snapshot is drawn into.
     */
    private int mMaxWebPageHeight;
    private int mMaxWebPageWidth;
    /**
     * All view updates run through this handler, so they happen on the thread whose looper it
     * belongs to.
     */
    Handler mHander = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 refreshes the grid and passes arg1 on as the progress value.
                case 1:
                    refreshQuickDial();
                    notifyUpdateProgress(msg.arg1);
                    break;
                // A new resource may now supply the default entries, so seeding is checked again,
                // icons are fetched for any new rows, and then the grid is refreshed.
                case UPDATE_RES_DOWNLOAD_COMPLETE:
                    checkQuickDialData();
                    updateIcon();
                    refreshQuickDial();
                    break;
                // The order matters: seeding must insert rows before initAdapter opens the cursor,
                // setupUI needs mBaseAdapter, and updateIcon comes last.
                case UPDATE_UI:
                    checkQuickDialData();
                    initAdapter();
                    setupUI();
                    updateIcon();
                    break;
                // QuickDialTask and DatabaseTask are both posted with this id, and the grid is
                // refreshed only when arg1 is 1.
                case 8388626:
                    if (msg.arg1 == 1) {
                        //refresh UI
                        refreshQuickDial();
                    }
                    break;
                case UPDATE_DATA:
                    // Drops any UPDATE_DATA still queued, so a burst from onResume and afterActive
                    // leads to a single refresh.
                    removeMessages(UPDATE_DATA);
                    accountChanged();
                    refreshQuickDial();
                    break;
                default:
                    break;
            }
        }

    };
    
    public QuickDialView(MxActivity activity, BrowserTabCallback clientListener) {
        super(activity, clientListener);
        BroadcastManager.getInstance().register("com.mx.garralia.ACOUNT_CHANGE", this);
        BroadcastManager.getInstance().register("com.mx.garralia.RES_DOWNLOAD", this);
        // The 40 ms delay lets the constructor return and the dimensions below be read before the
        // UI is built on the handler's thread.
        mHander.sendEmptyMessageDelayed(UPDATE_UI, 40);
        mWidth = this.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        mHight = this.getResources().getDimensionPixelSize(R.dimen.thumbnail_hight);
        
        mMaxWebPageHeight = (int)AppUtils.getCurScreenHeight(activity);
        mMaxWebPageWidth = (int)AppUtils.getCurScreenWidth(activity); 
    }

    /**
     * Left empty: this view never loads a URL itself, and its links go through openNewUrl.
     */
    protected void doLoadUrl(String url) {
    };
    
    
    public String getTitle() {
        return getActivity().getResources().getString(R.string.view_title_blankpage);
    }
    
    /**
     * Parses the downloaded quick-dial resource file. The handler appends matching items to
     * mQuickDialList, so that list must exist beforehand. If the file is missing, the list stays
     * empty. Any exception is printed and swallowed, and items added before the failure remain.
     */
    private void initQuickDialData() {
        XmlParser xmlParse = new XmlParser(new MyQuickDialHandler());
        try {
            mQuickDialFile = new File(UpdateManager.getInstance().getResourceFileName("quickdial"));
            if (mQuickDialFile != null && mQuickDialFile.exists()) {
                xmlParse.parse(new FileInputStream(mQuickDialFile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only posts UPDATE_DATA, so the refresh runs later on the handler rather than inside the
     * lifecycle call.
     */
    public void onResume() {
         if(mHander != null){
             mHander.sendEmptyMessage(UPDATE_DATA);
        }
    }
    
    public void afterActive() {
        super.afterActive();
        if (mHander != null) {
            mHander.sendEmptyMessage(UPDATE_DATA);
        }
    }

    /**
     * Builds the content view. It must run after initAdapter because it hands mBaseAdapter to the
     * grid. The feedback, help and login links are wired here, and so is the grid's context menu.
     */
    private void setupUI() {
        RelativeLayout quickdial = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.quickdial_phone, null); // R.layout.quickdial is the tablet home's, with a DragGridView
       AppUtils.setTileBackground(
                getContext().getResources(), R.drawable.bg, this);

        mQuickDial = (QuickDialGridView) quickdial.findViewById(R.id.quick_dial);
        mQuickDial.setAdapter(mBaseAdapter);
        TextView feedBack = (TextView) quickdial.findViewById(R.id.qd_feedback_title);
        feedBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openNewUrl("mx://feedback");
            }
        });
        TextView help = (TextView) quickdial.findViewById(R.id.qd_help_title);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openNewUrl("mx://help");
            }
        });
        mLongin = (TextView) quickdial.findViewById(R.id.qd_login_title);
        mLongin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().startActivity(
                        new Intent(getActivity(), AccountActivity.class));
            }
        });
        // Runs here because accountChanged writes to mLongin, which has only just been assigned.
        accountChanged();
        mQuickDial.setMxGridViewContextMenuListener(new QuickDialGridView.MxGridViewContextMenuListener() {

            // Acts on mQuickDialItem, the tile stored by the long-click listener in getView, and
            // not on menuInfo.
            public void onMxGridViewMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
                QuickDialItem qdItem = mQuickDialItem;
                switch (item.getCommandId()) {
                    case R.id.quick_dial_open:
                        openNewUrl(qdItem.mUrl);
                        break;
                    case R.id.quick_dial_edit:
                        QuickDialView.this
                                .getActivity()
                                .startActivity(
                                        new Intent(getActivity(),
                                                QuickDialActivity.class)
                                                .setAction(
                                                        "com.mx.quickdial.EDIT_QUICKDIAL")
                                                .putExtra("title",
                                                        qdItem.mTitle.getText().toString())
                                                .putExtra("url", qdItem.mUrl)
                                                .putExtra("id", qdItem.mId));
                        break;
                    // Deletes the row, then refreshes so that the requeried cursor no longer
                    // contains it.
                    case R.id.quick_dial_delete:
                        QuickDialDbWrapper.deleteQuickDialItem(qdItem.mId);
                        refreshQuickDial();
                        break;
                    case R.id.quick_dial_share:
                        AppUtils.shareMessage(getContext(), qdItem.mTitle.getText().toString(), qdItem.mUrl);
                        break;
                    case R.id.quick_dial_add_desktop:
                        AppUtils.createShortcutIcon(getActivity(), qdItem.mUrl, qdItem.mTitle.getText()
                                .toString(), R.drawable.skin_icon_blue);
                        break;
                }
            }

            // Inflates the menu only for real entries. The add tile has mId 0, so it gets an empty
            // menu while the method still returns true.
            public boolean onCreateMxGridViewContextMenu(MxContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                if (mQuickDialItem.mId != 0) {
                    MxMenuInflater inflater = new MxMenuInflater(getContext());
                    inflater.inflate(R.xml.quickdial_contextmenu, menu);
                }
                return true;
            }

        });
        setContentView(quickdial);
    }
    /**
     * Opens the cursor and looks up the column indices once. getCount reports one more than the
     * cursor holds, and the last position is the add tile. For example, with 3 rows the grid shows
     * 4 tiles and position 3 is the add tile.
     */
    private void initAdapter() {
        mCursor = QuickDialDbWrapper.getQuickDial();
        final int urlIndex = mCursor.getColumnIndexOrThrow("url");
        final int idIndex = mCursor.getColumnIndexOrThrow("_id");
        final int iconIndex = mCursor.getColumnIndexOrThrow("icon");
        final int titleIndex = mCursor.getColumnIndexOrThrow("title");
        final int sourceIndex = mCursor.getColumnIndexOrThrow("source");
        // QuickDial
        mBaseAdapter = new BaseAdapter() {

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(int position, View convertView,
                    android.view.ViewGroup parent) {
                // A new tile is built on every call and convertView is ignored, so each call
                // inflates a fresh layout and, for source-2 rows without an icon, starts a new
                // page load.
                final QuickDialItem quickDialItem = new QuickDialItem(getContext());
                quickDialItem.setBackgroundResource(R.drawable.qd_item_bg);
                if (position < mCursor.getCount()) {
                    mCursor.moveToPosition(position);
                    String url = mCursor.getString(urlIndex);
                    int id = mCursor.getInt(idIndex);
                    byte[] data = mCursor.getBlob(iconIndex);
                    int sourceType = mCursor.getInt(sourceIndex);
                    // With no stored icon the default image is shown. A source-2 row also starts a
                    // live capture of its page.
                    if (data == null || data.length == 0) {
                        quickDialItem.mThumbnail.setImageResource(R.drawable.qd_icon_default);
                        if (sourceType == 2) {
                          //this is use for the image capture just from the webview
                                DefaultWebChromClient chromClient = new DefaultWebChromClient();
                                chromClient.setImg(quickDialItem.mThumbnail);
                                chromClient.setid(id);
                                quickDialItem.mWebView.setWebChromeClient(chromClient);
                                DefaultWebViewClient webViewClient = new DefaultWebViewClient();
                                quickDialItem.mWebView.setWebViewClient(webViewClient);
                                quickDialItem.mWebView.setVisibility(View.VISIBLE);
                                quickDialItem.mWebView.loadUrl(url);
                                quickDialItem.mWebView.setFocusableInTouchMode(false);
                                quickDialItem.mWebView.setFocusable(false);
                                quickDialItem.requestFocus();
                        }
                    } else {
                        try {    
                            Bitmap bitmap = getThumbnail(data);
                            if (bitmap != null) {
                                // Source-2 snapshots are shown at the WebView dimensions, centred,
                                // with the cover overlay made visible.
                                if (sourceType == 2) {//if just set from the webview
                                    //if the item has icon, we will set height and width
                                    int height = getResources().getDimensionPixelSize(R.dimen.qd_webview_height);
                                    int width =  getResources().getDimensionPixelSize(R.dimen.qd_webview_width);
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
                                    lp.gravity = Gravity.CENTER;
                                    quickDialItem.mThumbnail.setLayoutParams(lp);
                                    View view = quickDialItem.findViewById(R.id.thumbnail_cover);
                                    view.setVisibility(View.VISIBLE);
                                }
                                quickDialItem.mThumbnail.setImageBitmap(bitmap);
                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            quickDialItem.mThumbnail.setImageResource(R.drawable.qd_icon_default);
                        }

                    }
                    quickDialItem.mTitle.setText(mCursor.getString(titleIndex));
                    quickDialItem.mUrl = url;
                    quickDialItem.mId = id;
                    // A tap opens the URL and records a statistics entry made of the title, the
                    // URL and a trailing 1, joined by commas.
                    quickDialItem.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            openNewUrl(quickDialItem.mUrl);
                            StatisticsDbWrapper.insert(0, "002",
                                    1,
                                    quickDialItem.mTitle.getText().toString() +
                                    "," + quickDialItem.mUrl + ",1");
                        }

                    });
                } else {
                    // The trailing add tile opens QuickDialActivity with no extras, and its mId of
                    // 0 keeps the context menu empty.
                    quickDialItem.mThumbnail.setImageResource(R.drawable.qd_icon_add);
                    quickDialItem.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            getActivity().startActivity(
                                    new Intent(getActivity(), QuickDialActivity.class));
                        }

                    });
                    quickDialItem.mTitle.setText(R.string.bp_add_item);
                    quickDialItem.mId = 0;
                }
                // Stores the tile first, because the grid's context menu callbacks read
                // mQuickDialItem.
                quickDialItem.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        mQuickDialItem = quickDialItem;
                        mQuickDial.showContextMenu();
                        return true;
                    }

                });
                return quickDialItem;
            }

            public int getCount() {
                return mCursor.getCount() + 1;
            }

        };
    }

    /**
     * Collects the source-1 rows whose icon blob is null (an empty array is not collected) and
     * hands their ids and icon_url values to one QuickDialTask. This replaces mCursor with a fresh
     * query, which the adapter then reads. Nothing is queued if there are no source-1 rows or none
     * of them lacks an icon.
     */
    private void updateIcon() {
        // get icon data from web.
        int itemCount = QuickDialDbWrapper.queryDuickDialItemCount(1);
        mCursor = QuickDialDbWrapper.getQuickDial();
        if (mCursor != null && mCursor.moveToFirst() && itemCount > 0) {
            int count = mCursor.getCount();
            ArrayList<QuickDialTask.QuickDialData> iconUrl = new ArrayList<QuickDialTask.QuickDialData>();
            for (int i = 0; i < count; i++) {
                mCursor.moveToPosition(i);
                int source = mCursor.getInt(mCursor.getColumnIndex("source"));
                if (1 == source) {
                    byte[] icon = mCursor.getBlob(mCursor.getColumnIndex("icon"));
                    if (null == icon) {
                        long id = mCursor.getLong(mCursor.getColumnIndex(("_id")));
                        String url = mCursor.getString(mCursor.getColumnIndex(("icon_url")));
                        QuickDialTask.QuickDialData dialData= new QuickDialTask.QuickDialData(id, url);
                        iconUrl.add(dialData);
                    }
                }
            }
            if(iconUrl.size() >0 ) {
                MxTaskManager.getInstance().executeTask(
                                        new QuickDialTask(mHander, 8388626, iconUrl));
            }
        }
    }

    /**
     * Decodes the stored bytes and scales the result to the quick-dial icon width and height
     * dimensions.
     */
    private Bitmap getThumbnail(byte[] thumbnailDate) {
        int dimen =  (int) this.getResources().getDimension(
                R.dimen.qd_icon_width);
        int hight = (int) this.getResources().getDimension(
                R.dimen.qd_icon_height);
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnailDate, 0,
                thumbnailDate.length);
        return AppUtils.resizeBitmap(bitmap, dimen, hight);
    }

    /**
     * Does nothing until initAdapter has built the adapter. After that it requeries the current
     * cursor in place and tells the grid to redraw.
     */
    private void refreshQuickDial() {
        if (mBaseAdapter != null) {
            mCursor.requery();
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes only the cursor currently in mCursor.
     */
    public void destory() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Seeds defaults only when there are no source-1 rows and this user's preference flag is
     * unset. The key joins "quic_dial" and the user id, so each account is seeded at most once.
     * The flag is written only if at least one item was inserted, so a missing or empty resource
     * is retried on the next check.
     */
    private void checkQuickDialData() {
        int count = QuickDialDbWrapper.queryDuickDialItemCount(1);
        String uid = AccountManager.getCurrentUser().userId;
        boolean addQuickdialSuc = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("quic_dial" + uid, false);
        if (count == 0 && !addQuickdialSuc) {
            mQuickDialList = new ArrayList<QuickDialItemData>();
            initQuickDialData();
            if (mQuickDialList.size() > 0) {
                boolean flag = false;
                for (QuickDialItemData data : mQuickDialList) {
                    QuickDialDbWrapper.insertQuickDialItem(data.title, data.url,
                            data.iconUrl, null, 1,
                            1);
                    flag = true;
                }
                if (flag) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putBoolean("quic_dial" + uid, flag).commit();
                }
            }
        }
    }

    /**
     * A "resource" extra equal to "quickdial" after trimming takes precedence whatever the action
     * is. Otherwise the account-change action posts UPDATE_UI, which rebuilds the adapter and
     * layout, and the login label is also updated straight away.
     */
    public void onReceiveAction(Context context, Intent intent) {
        String res = intent.getStringExtra("resource");
        if (res != null && res.length() > 0 && res.trim().equals("quickdial")) {
            mHander.sendEmptyMessage(UPDATE_RES_DOWNLOAD_COMPLETE);
        } else if (intent.getAction().equals("com.mx.garralia.ACOUNT_CHANGE")) {
            mHander.sendEmptyMessage(UPDATE_UI);
            accountChanged();
        }
    }
    
    /**
     * A grid tile that wraps the inflated item layout. The fields are public so that getView and
     * the menu handler can fill and read them. mUrl and mId come from the cursor row, and an mId
     * of 0 marks the add tile.
     */
    class QuickDialItem extends FrameLayout {
        public FrameLayout mQuickDialItem;

        public ImageView mThumbnail;

        public ImageView mThumbnail_cover;

        public TextView mTitle;

        public String mUrl;

        public int mId;
        
        public WebView mWebView;

        public QuickDialItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupUI();
        }

        public QuickDialItem(Context context) {
            super(context);
            setupUI();
        }

        public void setupUI() {
            mQuickDialItem = (FrameLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.quickdial_item_view, null);
            mThumbnail = (ImageView) mQuickDialItem
                    .findViewById(R.id.blank_page_thumbnail);
            mThumbnail_cover = (ImageView) mQuickDialItem.findViewById(R.id.thumbnail_cover);
            mThumbnail.requestFocus();
            mTitle = (TextView) mQuickDialItem
                    .findViewById(R.id.blank_page_title);
            mWebView = (WebView) mQuickDialItem.findViewById(R.id.webview);
            WebSettings settings = mWebView.getSettings();
            // Every tile's WebView loads pages with this fixed user-agent string.
            String ua = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322)";
            settings.setUserAgentString(ua);
            addView(mQuickDialItem);
        }

    }
    
    /**
     * One entry parsed from the resource. supportFrom and supportSdk are minimum versions, and
     * they are 0 when the attribute is missing or empty.
     */
    class QuickDialItemData {
        public QuickDialItemData(){
        }
        public String title = "";

        public String url = "";

        public String iconUrl = "";
        
        int supportFrom;
        
        int supportSdk;
    }
    
    /**
     * Keeps the item from the last start tag named exactly "item" and appends it at a matching end
     * tag if both version limits are met. For example, support_from 120 against a VERSION_CODE of
     * 100 drops the item. For any other end tag the name check fails first, so item is never read.
     */
    class MyQuickDialHandler extends XmlHandlerBase{
        QuickDialItemData item = null;
        protected MyQuickDialHandler() {
        }
        @Override
        public void doParse(XmlPullParser xmlpull, int evenType) {
            if(evenType == XmlPullParser.START_TAG){
                 if (xmlpull.getName().equals("item")) {
                                item = new QuickDialItemData();
                                item.title = xmlpull.getAttributeValue("", "title");
                                item.url = xmlpull.getAttributeValue("", "url");
                                item.iconUrl = xmlpull.getAttributeValue("", "iconurl");
                                String supportFromStr = xmlpull.getAttributeValue("", "support_from");
                                String supportSdkStr = xmlpull.getAttributeValue("", "support_sdk");
                                if (TextUtils.isEmpty(supportFromStr)) {
                                    supportFromStr = "0";
                                }
                                if (TextUtils.isEmpty(supportSdkStr)) {
                                    supportSdkStr = "0";
                                }
                                // A non-numeric attribute throws NumberFormatException, which
                                // initQuickDialData catches, ending the parse with only the
                                // earlier items kept.
                                item.supportFrom = Integer.parseInt(supportFromStr);
                                item.supportSdk = Integer.parseInt(supportSdkStr);
                        }
            }else if(evenType == XmlPullParser.END_TAG){
                if (xmlpull.getName().equalsIgnoreCase("item")
                        && item.supportFrom <= MxBrowserProperties.VERSION_CODE
                        && item.supportSdk <= MxBrowserProperties.SDK_VER) {
                    mQuickDialList.add(item);
                }
             }
        }
    }
    
    @Override
    public boolean handleCommand(int commandId, View view) {
        if (commandId == EVENT_MORE_APPLIST) {
            openNewUrl("mx://more", true);
        }
        return false;
    }
    
    /**
     * Shows the signed-in user's nickname, or the login prompt text for an anonymous user. It
     * needs mLongin, which setupUI assigns.
     */
    private void accountChanged() {
        if (!AccountManager.isCurrentUserAnonymous()) {
            mLongin.setText(AccountManager.getCurrentUser().nickname);
        } else {
            mLongin.setText(getActivity().getText(R.string.quick_dial_bottom_login_title));
        }
    }
    /**
     * Stores a captured thumbnail of a quick dial item in the database.
     */
    class DatabaseTask extends MxAsyncTaskRequest {
        public final static int RECEIVE_IMAGE = 1;
        private int mId;
        private Bitmap mBitmap;
        Handler mHandler = null;
        private int mSourceType;

        /**
         * sourceType is written to the row together with the image, and drawImageView passes 2.
         */
        public DatabaseTask(Handler handler, int taskid, int id, Bitmap bp, int sourceType) {
            super(handler, taskid);
            mHandler = handler;
            mId = id;
            mBitmap = bp;
            mIgnoreIfExist = false;
            mSourceType = sourceType;
        }

        /**
         * Converts the bitmap to bytes off the UI thread and updates the row with id mId. A null
         * bitmap leaves the row untouched.
         */
        protected void doTaskInBackground() {
            BrowserDatabase.getInstance().getUserDb();
            Bitmap bp = mBitmap;
            if (bp != null) {
                byte[] b = AppUtils.bitmap2byte(bp);
                // update icon byte[].
                QuickDialDbWrapper.updateQuickDial(mSourceType, b, mId);
            }
        }
    }
    
    /**
     * Returning false lets the WebView follow redirects itself. On a load error the view is
     * removed and destroyed, so the tile keeps its default icon.
     */
    class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return    false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent!=null){
                parent.removeView(view);
                view.destroy();
            }
        }
    }


    /**
     * Watches the page load of one tile. On each progress update it captures the page until the
     * capture is at least twice the thumbnail size in both dimensions, then makes the thumbnail
     * once; isStop blocks any further capture. With a 180 by 150 thumbnail, for example, the
     * capture must reach 360 by 300.
     */
    class DefaultWebChromClient extends WebChromeClient {
        private ImageView img;
        private boolean isStop = false;
        private int id;
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("clientView", "onProgressChanged  is working  :" + newProgress + "thread id: " + Thread.currentThread().getId());
            if(!isStop) {
                Picture p = view.capturePicture();
                if (p.getHeight() < mHight*2 || p.getWidth() < mWidth *2) {
                    //if the pic is smalled than the final icon
                    return;
                }
                Log.i("clientView", "onProgressChanged  is working  "  + p.getWidth() + " prog: " + newProgress);
                drawImageView( p, img, view);
                isStop = true;
            }
        }

        public  void setid(int id) {
            this.id = id;
        } 

        /**
         * When the title equals a fixed string, capturing stops and the WebView is removed and
         * destroyed, so the tile keeps its default icon.
         */
        public void onReceivedTitle(WebView view, String title) {
            Log.i("clientView", "onReceivedTitle " + title);
            if ("找不到网页".equals(title)) {
                isStop = true;
                view.stopLoading();
                ViewGroup parent = (ViewGroup) view.getParent();
                if(parent!=null){
                    parent.removeView(view);
                    view.destroy();
                }
            }
        }

        /**
         * Clamps the capture to the screen size; for example, a 1200 by 3000 page on an 800 by
         * 1280 screen gives an 800 by 1280 bitmap. It then crops the top-left area at twice the
         * thumbnail size and scales that to the thumbnail. It frees the intermediate bitmaps,
         * discards the WebView and saves the result as source type 2. createdImage is not recycled
         * because the tile shows it and the task stores it.
         */
        private void drawImageView(Picture p, ImageView img, WebView view) {
            Log.i(LOGTAG, "drawImageView: pic wid is: " + p.getWidth());
            Log.i(LOGTAG, "drawImageView: pic hight is: " + p.getHeight());
            int wid = 0;
            if(p.getWidth() > mMaxWebPageWidth){
                wid = mMaxWebPageWidth;
            }else {
                wid = p.getWidth();
            }
            
            int hig = 0;
            if(p.getHeight() > mMaxWebPageHeight) {
                hig = mMaxWebPageHeight;
            }else {
                hig = p.getHeight();
            }
            Log.i(LOGTAG, "drawImageView: width is: " + wid);
            Log.i(LOGTAG, "drawImageView: height: "+ hig);
            // RGB_565 has no alpha channel, and the white fill makes transparent parts of the page
            // come out white.
            Bitmap bm = Bitmap.createBitmap(wid, hig, Bitmap.Config.RGB_565);
            Canvas can = new Canvas(bm);
            if (can != null) {
                can.drawColor(Color.WHITE);
            }
            p.draw(can);
            //first,cut the part of bitmap
            Bitmap maxBitmap = cutPartOfBitmap(bm, mWidth * 2,mHight *2);
            Bitmap createdImage = ThumbnailUtils.extractThumbnail(maxBitmap, mWidth, mHight);
            img.setImageBitmap(createdImage);
            bm.recycle();
            maxBitmap.recycle();
           view.stopLoading();
           ViewGroup parent = (ViewGroup) view.getParent();
           if(parent!=null){
               parent.removeView(view);
               view.destroy();
           }
            MxTaskManager.getInstance().executeTask(
                    new DatabaseTask(mHander, 8388626, id, 
                                         createdImage, 2));
            
        }

        public void setImg(ImageView img) {
            this.img = img;
        }
        
        
        /**
         * Returns the top-left wid by hig region. Bitmap.createBitmap throws
         * IllegalArgumentException if that region goes past the source bitmap's edges.
         */
        public Bitmap cutPartOfBitmap(Bitmap map, int wid, int hig) {
         return Bitmap.createBitmap(map, 0, 0, wid, hig);
        }
    }
    
}
