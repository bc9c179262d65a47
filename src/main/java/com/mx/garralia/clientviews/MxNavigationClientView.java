/*
 * Builds a home view that shows categories of links parsed from a navigation XML file, with an
 * optional rotating image banner above them. The constructor parses the downloaded navigation file
 * into nlList through MyNavigationHandler, falling back to the bundled raw resource on any
 * exception. MxNavigation then builds one collapsible NavigationView per category, laying the
 * links out in a grid whose column count depends on orientation. When the "banner.show" preference
 * is "true", mHander drives the banner: checkBannerData parses the banners XML, downloads images
 * if any are missing, and loadBannerImage fills the SlidableScreen, which MSG_SCROLL_BANNER
 * advances every BANNER_CHANGE_TIME milliseconds. A "banners" resource broadcast wipes the cached
 * images and repeats that check.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.widget.ScreenChildListener;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.garralia.StatisticsDbWrapper;
import com.mx.garralia.UpdateManager;
import com.mx.garralia.bookmark.Bookmark;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.quickdial.QuickDialDbWrapper;
import com.mx.garralia.tablet.R;
import com.mx.garralia.tasks.BannersDownloadTask;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.braretro.xmlhandler.XmlParser;
import com.mx.calnovan.FileUtil;
import android.util.Log;
import com.mx.calnovan.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MxNavigationClientView extends MxBrowserClientView implements ScreenChildListener, ActionReceiver
{
    /** Debug settings */
    @SuppressWarnings("unused")
    protected static final String            LOGTAG                         = "Navigation";
    public static final String               NAVIGATION_DEFAULT_FILE        = "navigation.xml";
    
    /**
     * Categories in document order, appended by MyNavigationHandler when each channel closes and
     * read by MxNavigation.setupUI on every rebuild.
     */
    private ArrayList<NavigationList>        nlList                         = new ArrayList<NavigationList>();
    private File                             navigationFile;
    
    private MxNavigation                     mMxNavigation                  = null;
    
    private final int                        MSG_UPDATA_BANNER              = 200;
    private final int                        MSG_SCROLL_BANNER              = 201;
    private final int                        BANNER_CHANGE_TIME             = 5000;
    private boolean                          mLeftMoveFlag                  = false;
    /**
     * Gates banner auto-scrolling: onDeActive clears it, and a pending MSG_SCROLL_BANNER then ends
     * the cycle without scheduling another; onActive and afterActive set it again.
     */
    private boolean	                         mShowBannerAnimation           = true;
    
    private File                             mBannerFile;
    /**
     * Replaced with a fresh list each time a BannerHandler is constructed, that is on every
     * initBannerData call; onScreenClick indexes it by page number.
     */
    private ArrayList<BannersDownloadTask.BannerItemData>        mBanerList;
    
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * this view, and all banner work in handleMessage runs there.
     */
    Handler mHander = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) {
                case MSG_UPDATA_BANNER:
                    checkBannerData();
                    break;
                case MSG_SCROLL_BANNER:
                    // Drops any other queued scroll messages before scheduling the next one, so
                    // calls from afterActive and loadBannerImage collapse into one cycle instead
                    // of speeding up the rotation.
                    removeMessages(MSG_SCROLL_BANNER);
                    if(mShowBannerAnimation) {
                        // Advances one page and wraps around: with three pages the sequence is 0,
                        // 1, 2, 0.
                        if(mBannerScroll.getCurrentPage() < mBannerScroll.getChildCount() - 1)
                        {
                            mBannerScroll.scrollToPage(mBannerScroll.getCurrentPage() + 1);
                        }
                        else
                        {
                            mBannerScroll.scrollToPage(0);
                        }
                        sendMessageDelayed(obtainMessage(MSG_SCROLL_BANNER), BANNER_CHANGE_TIME);
                    }
                    break;
                // This is the code checkBannerData hands to BannersDownloadTask; only arg1 equal
                // to 1 loads the images, and any other result leaves the banner hidden.
                case 8388632: // result of BannersDownloadTask
                    if(msg.arg1 == 1)
                    {
                        loadBannerImage();
                    }
                    break;
            }
        }
    };
    
    
    
    /**
     * Table that draws black border lines, then lets TableLayout draw its own content.
     */
    class MxTableLayout extends TableLayout
    {
        private Paint mLinePaint;
        
        public MxTableLayout(Context context)
        {
            super(context);
            
            init();
        }
        
        public MxTableLayout(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init();
        }
        
        private void init()
        {
            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setColor(Color.BLACK);
        }
        
        @Override
        public void onDraw(Canvas canvas)
        {
            canvas.drawLine(0, 0, getMeasuredHeight(), 0, mLinePaint);
            canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), mLinePaint);
            canvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight(), mLinePaint);
            
            // Saving and restoring around the superclass draw keeps any canvas state it changes
            // from carrying over.
            canvas.save();
            super.onDraw(canvas);
            canvas.restore();
        }
    }
    
    /**
     * Carries the long-pressed cell so onMxMenuItemClick can read the WebAddress stored in its
     * tag.
     */
    class MxTextViewContextMenuInfo implements ContextMenu.ContextMenuInfo
    {
        public View targetView;
        
        public MxTextViewContextMenuInfo(View view)
        {
            targetView = view;
        }
    }
    
    /**
     * Single-line grid cell for one link: it always draws a right separator, draws a bottom
     * separator unless setBottomPaintFlag(false) was called, and supplies the link context menu.
     */
    class MxTextView extends TextView implements MxContextMenu.MxContextMenuListener
    {
        private Paint  rowsPaint;
        private Paint  colsPaint;
        private boolean rowsFlag = true;
        
        public MxTextView(Context context)
        {
            super(context);
            
            init();
        }
        
        public MxTextView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            
            init();
        }
        
        public MxTextView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            init();
        }
        
        public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            MxMenuInflater inflater = new MxMenuInflater(getContext());
            inflater.inflate(R.xml.navigation_contextmenu, menu);
            return true;
        }
        
        /**
         * Wraps this view so that the menu item handler can recover which cell was pressed.
         */
        public ContextMenu.ContextMenuInfo getContextMenuInfo()
        {
            return new MxTextViewContextMenuInfo(this);
        }
        
        public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo)
        {
            // The cast relies on menuInfo coming from getContextMenuInfo above, and each case
            // relies on setTableUI having tagged the cell with a WebAddress.
            MxTextViewContextMenuInfo info = (MxTextViewContextMenuInfo) menuInfo;
            
            switch (item.getCommandId()) {
                case R.id.navigation_open:
                {
                    // Passes true to openNewUrl, while a plain tap on the cell in setTableUI
                    // passes false.
                    WebAddress address = (WebAddress) info.targetView.getTag();
                    String url = address.mUrl;
                    openNewUrl(url, true);
                }
                    break;
                case R.id.add_bookmark:
                {
                    WebAddress address = (WebAddress) info.targetView.getTag();
                    Bookmark.addBookmark(address.mTitle, address.mUrl, 0L);
                    showToastMessage(getResources().getText(R.string.bm_saved).toString());
                }
                    break;
                case R.id.add_quick_open:
                {
                    WebAddress address = (WebAddress) info.targetView.getTag();
                    QuickDialDbWrapper.addQuickDial(getContext(), address.mTitle, address.mUrl);
                    // Shows the same bm_saved toast as the bookmark action.
                    showToastMessage(getResources().getText(R.string.bm_saved).toString());
                }
                    break;
                case R.id.add_desktop:
                {
                    WebAddress address = (WebAddress) info.targetView.getTag();
                    AppUtils.createShortcutIcon(getActivity(), address.mUrl, address.mTitle, R.drawable.ic_add_desktop);
                }
                    break;
                case R.id.navigation_share:
                {
                    WebAddress address = (WebAddress) info.targetView.getTag();
                    AppUtils.shareMessage(getContext(), address.mTitle, address.mUrl);
                }
                    break;
            }
        }
        
        /**
         * setTableUI calls this with false for cells in the last row, so the grid has no line
         * under its bottom row.
         */
        public void setBottomPaintFlag(boolean flag)
        {
            rowsFlag = flag;
        }
        
        private void init()
        {
            rowsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Row and column separators both use the same color resource.
            rowsPaint.setColor(getResources().getColor(R.color.blankpage_navigation_cols_color));
            colsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colsPaint.setColor(getResources().getColor(R.color.blankpage_navigation_cols_color));
            
            setTextColor(getResources().getColor(R.color.blankpage_navigation_item_color));
            setLines(1);
            setSingleLine();
        }
        
        @Override
        public void onDraw(Canvas canvas)
        {
            if(rowsFlag) {
                // The bottom separator runs along y equal to the measured height, and the right
                // separator along x equal to the measured width.
                canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), rowsPaint);
            }
            canvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight(), colsPaint);
            canvas.save();
            super.onDraw(canvas);
            canvas.restore();
        }
    }
    
    /**
     * mImageFlag makes the cell show the navigation_mobile_label drawable with its own left
     * padding.
     */
    class WebAddress
    {
        public String mTitle;
        public String mUrl;
        public boolean mImageFlag;
        
        public WebAddress(String title, String url)
        {
            mTitle = title;
            mUrl = url;
            mImageFlag = false;
        }
        
        public WebAddress(String title, String url, boolean flag)
        {
            mTitle = title;
            mUrl = url;
            mImageFlag = flag;
        }
    }
    
    class NavigationList
    {
        public String mTitle = "";
        public ArrayList<WebAddress> mWebAddressList = new ArrayList<WebAddress>();
        
        public NavigationList()
        {
            
        }
    }
    
    /**
     * Stateful parser: a channel start tag opens a new NavigationList, each item is appended to
     * the list currently open, and the channel end tag commits it to nlList. Items must therefore
     * sit inside a channel, because before the first channel nl is null.
     */
    class MyNavigationHandler extends XmlHandlerBase
    {
        NavigationList nl = null;
        String name = "";
        String url = "";
        String imageFlag = "";
        
        protected MyNavigationHandler()
        {
        }
        
        public void doParse(XmlPullParser xmlpull, int eventCode)
        {
            if (eventCode == XmlPullParser.START_TAG) {
                String temp = xmlpull.getName();
                
                if (temp.equals("channel")) {
                    name = xmlpull.getAttributeValue("", "name");
                    nl = new NavigationList();
                    nl.mTitle = name;
                } else if (temp.equals("item")) {
                    name = xmlpull.getAttributeValue("", "name");
                    url = xmlpull.getAttributeValue("", "url");
                    imageFlag = xmlpull.getAttributeValue("", "imageflag");
                    boolean bImage = false;
                    // Only the exact value "1" sets the flag; a missing attribute (null) or any
                    // other value leaves it false.
                    if (imageFlag != null && imageFlag.equals("1")) {
                        bImage = true;
                    }
                    WebAddress wa = new WebAddress(name, url, bImage);
                    nl.mWebAddressList.add(wa);
                } else if (temp.equals("activity")) {
                    
                }
            } else if (eventCode == XmlPullParser.END_TAG) {
                name = xmlpull.getName();
                if (name.equals("channel")) {
                    // The category is added on its closing tag, so it already holds all of its
                    // items.
                    nlList.add(nl);
                }
            }
        }
    }
    
    /**
     * ScrollView holding a single LinearLayout, which is rebuilt from nlList whenever the
     * orientation is applied.
     */
    class MxNavigation extends ScrollView 
    { 
        /**
         * This initializer runs after super(context) but before the constructor body, so
         * notifyOrientationChanged then overwrites it with the value for the current orientation.
         */
        private int NAVIGATION_COLS = getContext().getResources().getInteger(R.integer.navigation_portrait_cols);
        
        public MxNavigation(Context context)
        {
            super(context);
            notifyOrientationChanged();
        }

        public MxNavigation(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            notifyOrientationChanged();
        }
        
        private void setOrientationPortrait()
        {
            NAVIGATION_COLS = getContext().getResources().getInteger(R.integer.navigation_portrait_cols);
            // Clearing first keeps exactly one inflated layout inside the ScrollView after each
            // rebuild.
            removeAllViews();
            setupUI(getContext());
        }
        
        /**
         * Any orientation other than landscape, including undefined, uses the portrait column
         * count.
         */
        public void notifyOrientationChanged()
        {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setOrientationLandscape();
            else
                setOrientationPortrait();
            return;
        }

        private void setOrientationLandscape()
        {
            NAVIGATION_COLS = getContext().getResources().getInteger(R.integer.navigation_landscape_cols);
            removeAllViews();
            setupUI(getContext());
        }
        
        /**
         * Each call, which happens on every orientation change, posts MSG_UPDATA_BANNER again when
         * the preference is "true", so banner data is parsed again on every rebuild.
         */
        private void setupUI(Context context)
        {
            LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.navigation, null);
            // A missing preference defaults to "false", which leaves the banner hidden and never
            // loaded.
            String show = BrowserPreferences.getInstance().getString("banner.show", "false");
            boolean showBanner = show.equals("true");
            if(showBanner) {
                mHander.sendEmptyMessage(MSG_UPDATA_BANNER);
            }
            
            ViewGroup.LayoutParams bannerControlLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.navigation_banner_height));
            // Kept hidden until loadBannerImage has pages to show.
            mBannerScroll.setVisibility(View.GONE);
            // The same SlidableScreen survives rebuilds; if it still sits in the previous layout
            // it is detached first, because Android rejects adding a view that already has a
            // parent.
            ViewParent viewParent = mBannerScroll.getParent();
            if(viewParent == null)
            {
                ll.addView(mBannerScroll, bannerControlLayout);
            }else if(viewParent != this && viewParent instanceof ViewGroup)
            {
                ((ViewGroup) viewParent).removeView(mBannerScroll);
                ll.addView(mBannerScroll, bannerControlLayout);
            }
            
            // One block per category, in parse order, below the banner.
            for(NavigationList nl : nlList) 
            {
                NavigationView nv = new NavigationView(getContext(), nl.mTitle, nl.mWebAddressList);
                ll.addView(nv.getView());
            }
            addView(ll);
        }
        
        /**
         * Builds one category block: a title that collapses or expands a table of link cells.
         */
        class NavigationView
        {
            private Context mContext;
            private LinearLayout  mLayout;
            private String mTitle;
            private ArrayList<WebAddress> mAddressList;
            
            public NavigationView(Context context, String title, ArrayList<WebAddress> addressList)
            {
                mContext = context;
                mTitle = title;
                mAddressList = addressList;
                
                setupUI();
            }
            
            private Context getContext()
            {
                return mContext;
            }
            
            public int getPaddingLeft(){
                return mLayout.getPaddingLeft();
            }
            public int getPaddingRight(){
                return mLayout.getPaddingRight();
            }
            
            private void setupUI()
            {
                // Screen width is read at build time, so a rebuild after rotation uses the new
                // width.
                float width = AppUtils.getCurScreenWidth(getContext());
                
                mLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, null);
                final TextView tv1 = (TextView) mLayout.findViewById(R.id.navigation_title);
                final TableLayout tl = (TableLayout) mLayout.findViewById(R.id.navigation_layout);
                tv1.setText(mTitle);
                // the title toggles the visibility of its link table
                tv1.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Toggles the table and swaps the arrow icon and title background to match
                        // its new state.
                        int visible = tl.getVisibility();
                        if(visible == View.GONE) {
                            tl.setVisibility(View.VISIBLE);
                            tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                            tv1.setBackgroundResource(R.drawable.navigation_title_bg);
                            // Padding is set again after the background change, since changing a
                            // background can replace the view's padding.
                            tv1.setPadding((int)getResources().getDimension(R.dimen.navigation_item_padding_left), 0, (int)getResources().getDimension(R.dimen.navigation_item_padding_right), 0);
                        } else {
                            tl.setVisibility(View.GONE);
                            tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                            tv1.setBackgroundResource(R.drawable.navigation_title_click_bg);
                            tv1.setPadding((int)getResources().getDimension(R.dimen.navigation_item_padding_left), 0, (int)getResources().getDimension(R.dimen.navigation_item_padding_right), 0);
                        }
                    }
                });
                // Splits the usable width evenly: for example, width 800 with left and right
                // padding of 20 each and 4 columns gives (800 - 40) / 4 = 190 pixels per cell.
                int colWidth = (int)((float)(width - (mLayout.getPaddingLeft() + mLayout.getPaddingRight()))/NAVIGATION_COLS);
                setTableUI(tl, mAddressList, colWidth, NAVIGATION_COLS);
            }
                    
            /**
             * Rows are plain LinearLayouts holding cols cells each; cols must be positive because
             * it is used as a divisor.
             */
            private void setTableUI(TableLayout tableLayout, ArrayList<WebAddress>tableContent, int colWidth, final int cols)
            {
                LinearLayout tr = null;
                int textSize = (int)getResources().getDimension(R.dimen.navigation_item_text_size);
                
                for(int i = 0; i < tableContent.size(); i++) {
                    // A new row starts at every multiple of cols; index 0 always starts one, so tr
                    // is never null when a cell is added.
                    if((i % cols) == 0) {
                        tr = new LinearLayout(getContext());
                        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    }
                    
                    MxTextView tv = new MxTextView(getContext());
                    tv.setFocusable(true);
                    tv.setTextSize(textSize);
                    tv.setBackgroundResource(R.drawable.navigation_item_link_bg);
                    // This replaces the text color that MxTextView.init set.
                    tv.setTextColor(getResources().getColor(R.color.blank_page_text_color));
                    // Index of the last row: 10 items in 4 columns gives 10/4 = 2 with a
                    // remainder, so row 2 (items 8 and 9) is last; 8 items give 2, reduced to 1
                    // because 8 % 4 == 0.
                    int lastLine = (tableContent.size()/cols);
                    if(tableContent.size() % cols == 0) {
                        lastLine--;
                    }
                    
                    // no bottom line for the cells of the last row
                    if(lastLine == (i/cols))
                    {
                        tv.setBottomPaintFlag(false);
                    }
                    
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    LayoutParams lp = new LayoutParams(colWidth, (int)getContext().getResources().getDimension(R.dimen.navigation_item_height));
                    tv.setLayoutParams(lp);
                    
                    WebAddress address = tableContent.get(i);
                    // Copied into finals so the click listener below can capture them.
                    final String title = address.mTitle;
                    final String url = address.mUrl;
                    
                    if(address.mImageFlag){
                        tv.setCompoundDrawablePadding((int)getContext().getResources().getDimension(R.dimen.navigation_item_webaddress_drawable_padding));
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_mobile_label, 0, 0, 0);
                        tv.setPadding((int)getContext().getResources().getDimension(R.dimen.navigation_item_webaddress_image_left_padding), 0, 0, 0);
                    }else {
                        tv.setPadding((int)getContext().getResources().getDimension(R.dimen.navigation_item_webaddress_noimage_left_padding), 0, 0, 0);
                    }
                    tv.setText(title);
                    // The context menu handlers read the WebAddress back from this tag.
                    tv.setTag(address);
                    
                    tv.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openNewUrl(url, false);
                            // Records the tap through StatisticsDbWrapper with the title and url
                            // joined by commas.
                            StatisticsDbWrapper.insert(0, "001", 1, title + "," + url + ",1");
                        }
                    });
                    tv.setOnLongClickListener(new OnLongClickListener() 
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            showContextMenu();
                            return false;
                        }
                    });
                    
                    tr.addView(tv);
                    
                    // The row is attached to the table along with its first cell, and later cells
                    // go into the row that is already attached.
                    if((i % cols) == 0) {
                        tableLayout.addView(tr);
                    }
                }
            }
            
            public View getView()
            {
                return mLayout;
            }
        }
    }
    
    /**
     * Collects banner entries from item tags, reading their imgurl and linkurl attributes; its
     * constructor resets mBanerList, so each parse starts from an empty list.
     */
    class BannerHandler extends XmlHandlerBase 
    {
        BannersDownloadTask.BannerItemData item = null;
        protected BannerHandler()
        {
            mBanerList = new ArrayList<BannersDownloadTask.BannerItemData>();
        }

        @Override
        public void doParse(XmlPullParser xmlpull, int eventCode)
        {
            if (eventCode == XmlPullParser.START_TAG) {
                String tag = xmlpull.getName();
                if (tag.equals("item")) {
                    item = new BannersDownloadTask.BannerItemData();

                    item.imgUrl = xmlpull.getAttributeValue("", "imgurl");
                    item.linkUrl = xmlpull.getAttributeValue("", "linkurl");
                }
            } else if (eventCode == XmlPullParser.END_TAG) {
                if ( xmlpull.getName().equalsIgnoreCase("item") ){
                    // The entry is added on the closing tag, after its attributes have been read
                    // at the start tag.
                    mBanerList.add(item);
                }
            }
        }
    }
    
    public MxNavigationClientView(MxActivity activity, BrowserTabCallback clientViewListener)
    {
        super(activity, clientViewListener);
        
        AppUtils.setTileBackground(getContext().getResources(), R.drawable.bg, this);

        // Must run before MxNavigation is created, because its constructor builds the UI from
        // nlList.
        initNavigationData();
        
        // Created before MxNavigation because MxNavigation.setupUI adds mBannerScroll to its
        // layout; this view is notified of banner page clicks.
        mBannerScroll = new SlidableScreen(activity);
        mBannerScroll.setScreenClickListener(this);
        mMxNavigation = new MxNavigation(activity);
        // Receives resource download broadcasts in onReceiveAction; destory unregisters it.
        BroadcastManager.getInstance().register(
                "com.mx.garralia.RES_DOWNLOAD", this);
        
        addView(mMxNavigation);

    }
    
    @Override
    public void destory(){
        super.destory();
        BroadcastManager.getInstance().unregister(this);
    }
    
	@Override
    public String getTitle()
    {
        return getActivity().getResources().getString(R.string.view_title_home);
    }
	
    /**
     * This view has no page of its own, so it ignores url load requests.
     */
    @Override
    protected void doLoadUrl(String url)
    {
    }

    /**
     * Any exception while opening or parsing the downloaded file, including the file being absent,
     * switches to the bundled raw navigation resource parsed by the same handler.
     */
    private void initNavigationData()
    {
        XmlParser parser = new XmlParser(new MyNavigationHandler());
        InputStream is = null;
        try {
            navigationFile = new File(UpdateManager.getInstance().getResourceFileName("navigation"));
            is = new FileInputStream(navigationFile);
            parser.parse(is);
        } catch (Exception e) {
            e.printStackTrace();

            // fall back to the navigation bundled with the app
            InputStream raw = null;
            try {
                raw = getContext().getResources().openRawResource(R.raw.navigation);
                parser.parse(raw);
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Rebuilds the whole navigation UI with the column count for the new orientation.
        mMxNavigation.notifyOrientationChanged();
    }
    
    @Override
    public void onActive()
    {
        super.onActive();
        mShowBannerAnimation = true;
    }
    
    @Override
    public void onDeActive()
    {
        super.onDeActive();
        mShowBannerAnimation = false;
    }

	@Override
	public void afterActive() {
		super.afterActive();
        // Restarts rotation only when there are at least two pages; the handler's removeMessages
        // collapses this with any scroll message already queued.
        if(mBannerScroll != null && mBannerScroll.getChildCount() > 1){
            mShowBannerAnimation = true;
            mHander.sendMessageDelayed(mHander.obtainMessage(MSG_SCROLL_BANNER), BANNER_CHANGE_TIME);
        }
	}
    
    /**
     * Returns true only for the command it handles; any other id yields false.
     */
    @Override
    public boolean handleCommand(int commandId, View commandView)
    {
        boolean result = false;
        
        switch (commandId) {
            case 32838: // bookmarks command
            {
                getActivity().startActivity(new Intent(getActivity(), BookmarkActivity.class));
                result = true;
            }
                break;
        }

        return result;
    }

    /**
     * Loads each banner image from BANNERS_DIR under the name "banners" plus its list index plus
     * the suffix of its imgUrl, the same naming that checkBannerData tests. Images that fail to
     * load are skipped.
     */
    private void loadBannerImage()
    {
        if(mBannerScroll != null)
        {
            if(mBannerScroll.getChildCount() > 0)
            {
                // Clearing old pages keeps a reload from appending duplicates.
                mBannerScroll.removeAllViews();
            }
            
            if(mBanerList != null && mBanerList.size() > 0)
            {
                for(int i = 0; i < mBanerList.size(); i++)
                {
                    String url = mBanerList.get(i).imgUrl;
                    String suffix = StringUtils.extractSuffix(url);
                    String filepath = MxBrowserProperties.BANNERS_DIR + "banners" + i + suffix;
                    Drawable drawable = AppUtils.loadDrawable(filepath);
                    if(drawable != null)
                    {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setImageDrawable(drawable);
                        mBannerScroll.addPage(imageView);
                    }
                }
                
                // The banner becomes visible whenever the list is non-empty, even if no image
                // loaded.
                mBannerScroll.setVisibility(View.VISIBLE);
                
                if(mBannerScroll != null && mBannerScroll.getChildCount() > 1)
                {
                    mHander.sendMessageDelayed(mHander.obtainMessage(MSG_SCROLL_BANNER), BANNER_CHANGE_TIME);
                }
            }
        }
    }
    
    /**
     * Parses banner data again, then either loads the images or downloads them. For example, with
     * 3 entries of which 2 files exist, it starts a download; with all 3 present it loads them
     * directly. An empty list or an absent banners file does nothing, and the banner stays hidden.
     */
    private void checkBannerData()
    {
        initBannerData();
        if(mBanerList != null && mBanerList.size() > 0)
        {
            int loadCount = 0;
            int size = mBanerList.size();
            for(int i = 0; i < size; i++)
            {
                String url = mBanerList.get(i).imgUrl;
                String suffix = StringUtils.extractSuffix(url);
                String filepath = MxBrowserProperties.BANNERS_DIR + "banners" + i + suffix;
                if(FileUtil.exists2(filepath)) {
                    loadCount++;
                }
            }
            
            // download the banners unless every image is already on disk
            if(loadCount != size)
            {
                // The task reports back to mHander using the code handled in handleMessage, which
                // then calls loadBannerImage.
                MxTaskManager.getInstance().executeTask(new BannersDownloadTask(mHander, 8388632, mBanerList));
            }
            else
            {
                loadBannerImage();
            }
        }
    }
    
    private SlidableScreen                   mBannerScroll;
    
    /**
     * Constructing BannerHandler empties mBanerList even when the banners file does not exist, so
     * a missing file leaves an empty list rather than stale data. Parse errors are printed and
     * ignored.
     */
    private void initBannerData()
    {
        XmlParser parser = new XmlParser(new BannerHandler());
        InputStream is = null;
        try {
            mBannerFile = new File(UpdateManager.getInstance().getResourceFileName("banners"));
            if(mBannerFile != null && mBannerFile.exists())
            {
                is = new FileInputStream(mBannerFile);
                parser.parse(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onScreenClick(int curScreen)
    {
        // The page index is used directly as the index into mBanerList.
        String targetUrl = mBanerList.get(curScreen).linkUrl;
        openNewUrl(targetUrl);
    }
    
    @Override
    public void onReceiveAction(Context context, Intent intent)
    {
        String res = intent.getStringExtra("resource");
        Log.i(LOGTAG,"onReceiveAction banner start");
        // Only a "banners" resource, after trimming, is handled, and this runs whatever the
        // banner.show preference is.
        if(res != null && res.trim().equals("banners"))
        {
            // Deleting the cached images makes checkBannerData find files missing and download
            // them again.
            FileUtil.deleteRecursive(new File(MxBrowserProperties.BANNERS_DIR));
            checkBannerData();
        }
    }
}
