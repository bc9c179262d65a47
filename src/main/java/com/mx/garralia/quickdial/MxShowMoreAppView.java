/*
 * Shows a paged grid of suggested sites read from a downloaded "applist" XML resource, so the user
 * can add one of them to the quick dial table. onCreate sets up the document handler and calls
 * initData, which hands the local resource file to an XmlResourceRequest. The handler fills
 * mMoreAppList, skipping URLs already saved and entries whose support_from or support_sdk exceed
 * this build, and posts messages to mHander. On the main thread, mHander starts one download
 * thread per missing icon, refreshes every adapter, and builds pages of nine inside a
 * SlidableScreen once parsing ends. Tapping an item stores it through QuickDialDbWrapper and
 * closes the screen.
 */
package com.mx.garralia.quickdial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.garralia.UpdateManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.tasks.XmlResourceRequest;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.DocumentHandler;
import com.mx.braretro.xmlhandler.XmlHandler;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MxShowMoreAppView extends Activity implements
        SlidableScreen.ScreenChangeListener {
    /**
     * Float copy of PAGE_SIZE, so the division in setupUI is not integer division: for 10 items,
     * 10/9f is about 1.11, and ceil gives 2 pages.
     */
    private static final float APP_PAGE_SIZE = 9;
    public static final int PAGE_SIZE = 9;
    /**
     * Message codes for mHander: UPDATE_DATA schedules one icon download, UPDATE_UI refreshes the
     * adapters, SETUP_UP builds the pages after parsing, and RESOURCE_DOWNLOAD_UNSUCCESS shows an
     * error toast.
     */
    public static final int UPDATE_DATA = 100;
    public static final int UPDATE_UI = 101;
    public static final int SETUP_UP = 102;
    public static final int RESOURCE_DOWNLOAD_UNSUCCESS = 103;
    private Context mContext = null;
    private LinearLayout mAppLayout = null;
    private LinearLayout mPositionLayout;
    /**
     * Indexes into mMoreAppList whose icon file was not on disk; each UPDATE_DATA message leads to
     * one poll, so entries are consumed in the order they were added.
     */
    private Queue<Integer> mQueue = new LinkedList<Integer>();
    /**
     * One adapter per page, in page order; only setupUI fills it, so an UPDATE_UI that arrives
     * before SETUP_UP refreshes nothing.
     */
    private List<MoreAppAdapter> mAdapter = new ArrayList<MoreAppAdapter>();
    private XmlHandler xmlHandler;
    private AppAddListener mAppAddListener = null;

    private SlidableScreen mSlidable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_app_popwindow);
        // The list must exist before initData starts the request, since the document handler
        // appends to it.
        mMoreAppList = new ArrayList<MoreAppItemData>();
        setupXmlHandler();
        if (mSlidable == null) {
            mSlidable = new SlidableScreen(this);
        }
        mContext = this;
        mAppLayout = (LinearLayout) findViewById(R.id.app_show_layout);
        mPositionLayout = (LinearLayout)findViewById(R.id.linearLayout_position);
        
        Button btn = (Button)findViewById(R.id.btn_self_add_quick);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QuickDialActivity.class);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });
        
        initData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 returning result code 2 closes this screen as well; any other result
        // leaves it open.
        if (1 == requestCode && 2 == resultCode) {
            finish();
        }
    }

    private void initData() {
        try {
            // UpdateManager supplies the local file name for the "applist" resource; null leads
            // only to the error toast.
            String localURL = UpdateManager.getInstance().getResourceFileName("applist");
            if (localURL == null) {
                mHander.sendEmptyMessage(RESOURCE_DOWNLOAD_UNSUCCESS);
            } else {
                // The task is built with xmlHandler, the DocumentHandler from setupXmlHandler, and
                // is run through MxTaskManager.
                XmlResourceRequest request = new XmlResourceRequest(mContext,
                        localURL, xmlHandler);
                MxTaskManager.getInstance().executeTask(request);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
       
    }

    private void showMessage(int id) {
        Toast.makeText(mContext, mContext.getText(id), Toast.LENGTH_LONG)
                .show();
    }

    private void setupXmlHandler() {
        xmlHandler = new DocumentHandler() {
            @Override
            public void handDocument(Document doc) {
                Element root = doc.getDocumentElement();
                NodeList nl = root.getChildNodes();
                // index of the next item in mMoreAppList
                int j = 0;
                // Only element children become items; text and comment nodes between them are
                // passed over.
                for (int i = 0; i < nl.getLength(); i++) {
                    Node node = nl.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element item = (Element) node;
                        MoreAppItemData gridItem = new MoreAppItemData();
                        gridItem.url = item.getAttribute("url");
                        // Sites already saved as quick dials are skipped before any other
                        // attribute is read, so they do not advance j.
                        boolean bExist = isExistUrl(gridItem.url);
                        if (bExist) {
                            continue;
                        }
                        String iconUrl = item.getAttribute("iconurl");
                        // The cached icon path is the data dir plus "applist_" plus the last path
                        // segment of iconurl. For an iconurl ending in "/img/a.png" it is
                        // MX_DATA_DIR + "/applist_a.png"; with no slash, lastIndexOf gives -1 and
                        // the whole string is used.
                        String localUrl = MxBrowserProperties.MX_DATA_DIR +
                        "/applist_"+ iconUrl.substring(iconUrl.lastIndexOf('/') + 1, iconUrl.length());
                        String supportFrom = item.getAttribute("support_from");
                        String supportSdk = item.getAttribute("support_sdk");
                        // Missing version limits default to 0, so an entry without them passes the
                        // check below; a non-numeric value makes parseInt throw.
                        if (TextUtils.isEmpty(supportFrom)) {
                            supportFrom = "0";
                        }
                        
                        if (TextUtils.isEmpty(supportSdk)) {
                            supportSdk = "0";
                        }
                        int intVer = Integer.parseInt(supportFrom);
                        int intSdk = Integer.parseInt(supportSdk);
                        // An entry is kept only if both minimums are at or below this build's
                        // VERSION_CODE and SDK_VER; for example, support_sdk 14 with SDK_VER 10
                        // drops it.
                        if (intVer <= MxBrowserProperties.VERSION_CODE && intSdk <= MxBrowserProperties.SDK_VER) {
                            File file = new File(localUrl);
                            gridItem.title = item.getAttribute("title");
                            gridItem.iconUrl = iconUrl;
                            gridItem.localIconUrl = localUrl;
                             
                            // With a cached icon, the drawable is loaded from disk right away and
                            // no download is queued.
                            if (file.exists()) {
                                    gridItem.icon =  AppUtils.loadDrawable(localUrl);
                                    mMoreAppList.add(gridItem);
                                    mHander.sendEmptyMessage(UPDATE_UI);
                                    j++;
                            } else {
                                gridItem.icon = null;
                                mMoreAppList.add(gridItem);
                                mHander.sendEmptyMessage(UPDATE_UI);
                                // The item's list index is queued before j advances, and one
                                // UPDATE_DATA is sent for each queued index, so every missing icon
                                // gets its own download thread.
                                mQueue.add(j++);
                                
                                mHander.sendEmptyMessage(UPDATE_DATA);
                                
                            }
                           
                        }
                    }
                }
                // Sent after all entries are processed, so setupUI sees the full list when it
                // works out the page count.
                mHander.sendEmptyMessage(SETUP_UP);
            }
        };
    }

    /**
     * Synchronized so the threads started for UPDATE_DATA poll the queue and write icons one at a
     * time. Without network nothing happens and the index stays queued. Otherwise the icon is
     * loaded from iconUrl and saved to localIconUrl, so the next visit finds it on disk, and
     * UPDATE_UI redraws the pages. Any exception is printed and ends the work for that item.
     */
    private synchronized void downloadImages() {
        if (AppUtils.isNetworkAvailable(mContext)) {
            try {
                int pos = mQueue.poll();
                if (mMoreAppList.get(pos).icon == null) {
                    mMoreAppList.get(pos).icon = AppUtils.loadDrawable(mMoreAppList.get(pos).iconUrl);
                    BitmapDrawable bd = (BitmapDrawable) mMoreAppList.get(pos).icon;
                    AppUtils.saveBitmapToFile(bd.getBitmap(), mMoreAppList.get(pos).localIconUrl);
                    mHander.sendEmptyMessage(UPDATE_UI);
                }
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
    }

    private boolean isExistUrl(String url) {
        return QuickDialDbWrapper.isExistQuickDialItem(url);
    }

    /**
     * Created with the activity on its main thread, so handleMessage runs there and may touch
     * views; only the download itself is moved to a new Thread.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_DATA:
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadImages();
    
                    }
                });
                thread.start();
                break;
            // SETUP_UP has no break and falls through to UPDATE_UI, so building the pages is
            // followed by a refresh of every adapter.
            case SETUP_UP:
                setupUI();
            case UPDATE_UI:
                update();
                break;
            case RESOURCE_DOWNLOAD_UNSUCCESS:
                showMessage(R.string.user_guide_resource_download_fail);
                break;
            default:
                break;
            }
            
        }
    };
    /**
     * Every accepted item in XML order; adapters and queue entries refer to items by their index
     * in this list.
     */
    private List<MoreAppItemData> mMoreAppList;

    /**
     * Holder for one entry; icon stays null until it is loaded from the cache file or downloaded.
     */
    class MoreAppItemData {
        public String title = null;
        public String url = null;
        public Drawable icon = null;
        public String iconUrl = null;
        public String localIconUrl = null;
    }

    /**
     * Builds ceil(size / 9) three-column GridView pages, each with its own MoreAppAdapter, plus
     * one indicator image per page: level 1 for the first page and level 0 for the rest. With an
     * empty list no page is created, but mSlidable is still added to mAppLayout.
     */
    private void setupUI() {
        int PageCount = (int) Math.ceil(mMoreAppList.size()/APP_PAGE_SIZE);
        GridView appPage = null;
        Log.e("TestMoreApp", "size:" + mMoreAppList.size() + " page:" + PageCount);
        for (int i = 0; i < PageCount; i++) {
            appPage = new GridView(mContext);
            appPage.setSelector(R.drawable.qd_item_bg);
            MoreAppAdapter temp = new MoreAppAdapter(i);
            appPage.setAdapter(temp);
            mAdapter.add(temp);
            appPage.setNumColumns(3);
            mSlidable.addPage(appPage);
            
            if (mPositionLayout != null) {
                ImageView posImg = new ImageView(mContext);
                posImg.setImageResource(R.drawable.screen_position_indicator);
                if (i == 0) {
                    posImg.setImageLevel(1);
                } else {
                    posImg.setImageLevel(0);
                }
                mPositionLayout.addView(posImg);
            }
        }
        mSlidable.setScreenChangeListener(this);
        mAppLayout.addView(mSlidable);

    }

    /**
     * notifyDataSetChanged makes each grid call getView again, which picks up icons set on the
     * shared MoreAppItemData objects since the last draw.
     */
    private void update() {
        for (int i = 0; i < mAdapter.size(); i++) {
            mAdapter.get(i).notifyDataSetChanged();
        }
    }
    
    public interface AppAddListener{
        public void onAddNew();
    }
    
    private class MoreAppAdapter extends BaseAdapter {
        private ArrayList<MoreAppItemData> mList;

        /**
         * Takes references to the items of one page: page p covers indexes p*9 to p*9+8, clipped
         * to the list size, so page 1 of 10 items holds only index 9. Items added after
         * construction are not included.
         */
        public MoreAppAdapter(int page) {
            mList = new ArrayList<MoreAppItemData>();
            int value = page * PAGE_SIZE;
            for (int i = value; i < mMoreAppList.size() && i < value + PAGE_SIZE; i++) {
                mList.add(mMoreAppList.get(i));
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Builds a new QuickDialItem on each call. A loaded icon is scaled to the qd_icon_width by
         * qd_icon_height dimensions; an item still without one shows qd_icon_default until a later
         * refresh.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QuickDialItem quickDialItem = new QuickDialItem(mContext);
            quickDialItem.setBackgroundResource(R.drawable.qd_item_bg);
            quickDialItem.mTitle.setText(mList.get(position).title);
            quickDialItem.mUrl = mList.get(position).url;
            quickDialItem.mIconUrl = mList.get(position).iconUrl;
            BitmapDrawable bd = null;
            if (mList.get(position).icon != null) {
                bd = (BitmapDrawable) mList.get(position).icon;
                Bitmap bm = AppUtils.resizeBitmap(bd.getBitmap(), (int)mContext.getResources().getDimension(R.dimen.qd_icon_width), (int)mContext.getResources().getDimension(R.dimen.qd_icon_height));
                quickDialItem.mImage.setImageBitmap(bm);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qd_icon_default);
                quickDialItem.mImage.setImageBitmap(bm);
            }
            quickDialItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The database is checked again on tap, because the list was filtered only
                    // when it was loaded.
                    if (QuickDialDbWrapper.isExistQuickDialItem(quickDialItem.mUrl)) {
                        Toast.makeText(mContext, mContext.getText(R.string.quick_dial_url_had_exist), Toast.LENGTH_LONG).show();
                        return;
                    }
               
                    // The bitmap currently shown, downloaded or default, is stored as bytes,
                    // together with source 1 and type 2, the type that queryMoreApp selects.
                    BitmapDrawable bd = (BitmapDrawable) quickDialItem.mImage.getDrawable();
                    if (bd != null) {
                        byte[] iconBytes = AppUtils.bitmap2byte(bd.getBitmap());
                        QuickDialDbWrapper.insertQuickDialItem(quickDialItem.mTitle.getText().toString(), 
                                quickDialItem.mUrl, quickDialItem.mIconUrl, iconBytes, 1, 2);
                    } else {
                        QuickDialDbWrapper.insertQuickDialItem(quickDialItem.mTitle.getText().toString(), 
                                quickDialItem.mUrl, quickDialItem.mIconUrl, null, 1, 2);
                    }
                    showMessage(R.string.quick_dial_add_success);
                 
                    // Closes the screen after one add.
                    finish();
                }
                
            });
            return quickDialItem;
        }
    }
    
    /**
     * Wraps an inflated quickdial_item layout and exposes its image and title views, plus the URL
     * and icon URL that the click handler reads.
     */
    class QuickDialItem extends LinearLayout
    {
        public LinearLayout mQuickDialItem;
        public int mId;
        public TextView mTitle;
        public ImageView mImage;
        public String mUrl;
        public String mIconUrl;
        
        public QuickDialItem(Context context)
        {
            super(context);
            setupUI();
        }
        
        private void setupUI()
        {
            mQuickDialItem = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.quickdial_item, null);
            mImage = (ImageView)mQuickDialItem.findViewById(R.id.blank_page_thumbnail);
            mTitle = (TextView)mQuickDialItem.findViewById(R.id.blank_page_title);
            addView(mQuickDialItem);
        }
    }

    /**
     * Indicator images are children of mPositionLayout in page order, so page indexes address them
     * directly: the old page goes to level 0 and the new one to level 1. When throwExptionFlag is
     * set, a missing indicator throws a NullPointerException instead of being skipped.
     */
    @Override
    public void onScreenChange(int lastScreen, int curScreen) {
        ImageView imgLast = (ImageView)mPositionLayout.getChildAt(lastScreen);
        ImageView Imgcurrent = (ImageView)mPositionLayout.getChildAt(curScreen);
        if (MxBrowserProperties.getInstance().throwExptionFlag && (imgLast == null || Imgcurrent == null)) {
            throw new NullPointerException();
        }
        
        if (imgLast != null) {
            imgLast.setImageLevel(0);
        }
        if (Imgcurrent != null) {
            Imgcurrent.setImageLevel(1);
        }
    }

    @Override
    public void afterScreenChanged() {
    }
    
}
