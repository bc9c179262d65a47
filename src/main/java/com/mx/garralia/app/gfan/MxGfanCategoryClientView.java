/*
 * Shows a list of store groups, either categories or topics, under a fixed logo header. The
 * constructor builds the list, creates an XML document handler and registers an idle callback that
 * sends the first request through the shared task manager. The parsed document comes back through
 * that handler to notifyReceiveContent. Each group found there is posted to the adapter on the UI
 * thread while progress climbs from 80 to 100. For topics, icon URLs that are not yet cached are
 * then loaded into the adapter's drawable map. Tapping a row opens a product list built from the
 * current URL's query data and the tapped group.
 */
package com.mx.garralia.app.gfan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.DocumentHandler;
import com.mx.braretro.xmlhandler.XmlHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MxGfanCategoryClientView extends MxGfanClientViewBase{
    private static final String TAG = "MxGfanCategoryClientView";
    private MxListView mListView;
    private GroupAdapter mAdapter;
    private XmlHandler mXmlHandler;
    private Drawable              mDefaultTopicIcon = null;
    /**
     * Shared singleton; requestData submits every XML request here.
     */
    private MxTaskManager         mTaskManager      = MxTaskManager.getInstance();
    /**
     * Copied from the request args. It chooses the row layout, whether icons are fetched, and
     * whether a configuration change rebuilds the adapter.
     */
    private boolean isCategory;
   
    public MxGfanCategoryClientView(MxActivity<?> context,
            BrowserTabCallback listener, GfanHelper.RequsetArgs args) {
        super(context, listener, args);
        isCategory = args.isCategory;
        getClientViewListener().onReceivedTitle(this, getTitle(), false);
        setupUI(context);
        setupXMlHandler();
        // Runs last, so the list, adapter and XML handler all exist before the queued callback
        // calls requestData.
        addIdleHandler();
    }
    // Defers the initial data request until the message queue is idle.
    private void addIdleHandler() {
        getActivity().getMainLooper();
        // myQueue returns the queue of the thread running this constructor, so the callback runs
        // on that thread's looper.
        MessageQueue msgqueue = Looper.myQueue();
        msgqueue.addIdleHandler(new MessageQueue.IdleHandler(){
            public boolean queueIdle() {
                requestData(mRequestArgs);
                // Returning false removes the callback after one run; later loads come only from
                // reload.
                return false;
            }
        });
    }
    

    private void setupUI(MxActivity<?> context) {
        mListView = new MxListView(context);
        mListView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Positions count the header view. With one header, position 0 is the logo and
                // position 1 is adapter index 0, so the check skips the header and anything past
                // the adapter's rows.
                int headerCount = mListView.getHeaderViewsCount();
                int adjCount = position - headerCount;
                if (position >= headerCount && adjCount < mAdapter.getCount()) {
                    // getView tags each row with its GroupItemInfo, so the item is read from the
                    // view rather than from the adapter.
                    GfanHelper.GroupItemInfo info  = (GfanHelper.GroupItemInfo)view.getTag();
                    if (info != null) {
                        // Query parameters of the current URL. The same table is extended with the
                        // tapped group and turned into the product view's load URL.
                        Hashtable<String, String>table = getQueryData(mUrl);
                        String group = table.get("group");
                        // An empty group value stops navigation.
                        if (!("").equals(group)) {
                            GfanHelper.RequsetArgs args = mStore.getProductsRequestArgs(
                                    String.valueOf(0), info, "1", group, false);
                            table.put("groupid", info.id);
                            table.put("title", info.name);              
                            args.loadUrl = mStore.makeLoadUrl(table);
                            MxGfanProductClientView pview = new MxGfanProductClientView(getActivity(),
                                          getClientViewListener(), args);
                            activeClientView(pview);
                        }
                    }
                }

            }
        });
                    
        // Tiles the list background from a drawable resource.
        AppUtils.setTileBackground(getContext().getResources(), R.drawable.bg,
                mListView);
        mAdapter = new GroupAdapter();
        addHeaderView();
        mListView.setAdapter(mAdapter);
        setContentView(mListView);
     }
    
    private void addHeaderView(){
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        view.setBackgroundResource(R.drawable.gfan_product_logo_bg);
        view.setImageResource(R.drawable.gfan_product_logo);
        view.setScaleType(ImageView.ScaleType.FIT_START);
        // The header is added as not selectable, and before setAdapter, which older ListView
        // versions require for header views.
        mListView.addHeaderView(view, null, false);
    }
    private void setupXMlHandler() {
        // The handler reports 80 percent, hands over the document, then ends the load.
        // notifyReceiveContent raises progress from 80 toward 100 in between.
        mXmlHandler = new DocumentHandler() {
            @Override
            public void handDocument(Document doc) {
                notifyUpdateProgress(80);
                notifyReceiveContent(doc);
                notifyLoadFinish();
            }
        };
    }

    @Override
    protected void doLoadUrl(String url) {}
 
    public void onActive() {
        super.onActive();
        this.setFocusableInTouchMode(true);
        this.requestFocusFromTouch();
    }
    
    /**
     * Progress starts at 20 before the task is queued. Error replies reach mHandler, which the
     * base class routes to onResponseError.
     */
    private void requestData(GfanHelper.RequsetArgs requestArgs) { 
        notifyLoadStart();
        notifyUpdateProgress(20);
        try {
            Log.i(TAG, "manager :" + mTaskManager + "  args: " + requestArgs);
            mTaskManager.executeTask(new XmlRequestGfan(
                    getActivity(), requestArgs.url, requestArgs.content, mHandler, mXmlHandler));
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the root's first child decides the format: "categorys" or "topics". Any other name
     * leaves the list unchanged.
     */
    protected void notifyReceiveContent(Document doc) {
        Element root = doc.getDocumentElement();
        Node firstNode = root.getFirstChild();
        String nodeName = firstNode.getNodeName();
        if ("categorys".equals(nodeName)) {
            Element element = (Element)firstNode;
            // Searches the whole root, not just the first child.
            NodeList appList = root.getElementsByTagName("category");
            int len = appList.getLength();
            if ( len <= 0) {
                onFoundNoItems();
            } else {
                for (int i = 0; i < len; i++) {
                    Element item = (Element)appList.item(i);    
                    GfanHelper.GroupItemInfo info = mStore.findGroupItem(item, isCategory);
                    // Progress for item i is (i + 1) * 20 / len + 80 in integer math. For len = 3
                    // this gives 86, 93, 100, so the last item always reports 100.
                    onFoundGroup(info,(i + 1) * 20 / len + 80);
                }
            }
        }else if ("topics".equals(nodeName)) {
            ArrayList<String> list = new ArrayList<String>();
            NodeList appList = root.getElementsByTagName("topic");
            int len = appList.getLength();
            if ( len <= 0 ) {
                onFoundNoItems();
            } else {
                for (int i = 0; i < len; i++) {
                    Element item = (Element)appList.item(i);    
                    GfanHelper.GroupItemInfo info = mStore.findGroupItem(item, isCategory);
                    onFoundGroup(info,(i + 1) * 20 / len + 80);
                    // Only non-empty URLs that are not already in the adapter's drawable map are
                    // queued. Cached icons survive reload and are not fetched again.
                    if ((info.iconUrl != null) && (!("").equals(info.iconUrl)) 
                            && !mAdapter.mDrawableMap.containsKey(info.iconUrl)){
                        list.add(info.iconUrl);
                        Log.i(TAG, "URL: " + info.iconUrl + " size: " + list.size());
                   }
                }
                // Icons are fetched only after every topic has been posted, so rows show the
                // default icon first.
                notifyLoadImages(list);
            }
        }
    }
    
    /**
     * Loads each URL in turn, trying once more if the first load returns null. Each success is
     * cached and triggers a list refresh on the UI thread. URLs that still fail keep the default
     * icon.
     */
    private void notifyLoadImages(ArrayList<String> list) {
        if (list.size() > 0) {
            for (String url : list) {
                Drawable dw = AppUtils.loadDrawable(url);
                if(dw == null){
                    dw =  AppUtils.loadDrawable(url);  
                }
                Log.i(TAG, "the url is:" + url + "  the dw is: " + dw);
                if(dw != null){
                    mAdapter.putDrawable(url, dw);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Progress is reported at once, but the item is added on the UI thread, where the adapter's
     * own duplicate check applies.
     */
    private void onFoundGroup(final GfanHelper.GroupItemInfo info,int prog) {
        notifyUpdateProgress(prog);
        Runnable notifyUi = new Runnable() {
            public void run() {
                mAdapter.addItem(info);
            }           
        };
        getActivity().runOnUiThread(notifyUi);
     }

    @Override
    public void reload() {
        if (mRequestArgs != null) {
            // Clears the rows but keeps the drawable cache, so icons already loaded are reused.
            mAdapter.clear();
            requestData(mRequestArgs);
        }
    }

    @Override
    public boolean canScrollDown() {
        // The header counts as position 0, so this is true only once the header or first rows have
        // scrolled off the top.
        return (mListView.getFirstVisiblePosition() > 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Topic rows size their icon from the screen width when a row view is created. A new
        // adapter sharing the same list and map makes the list build fresh rows at the new width.
        // Category rows have no width-based size.
        if (!isCategory) {
            GroupAdapter old = mAdapter;
            GroupAdapter newadapt = new GroupAdapter(old.mList,old.mDrawableMap);
            mListView.setAdapter(newadapt);
            mAdapter = newadapt;
        }
    }
    
    /**
     * Row view inflated from gfan_group_item. The topic icon is present in every row, and the
     * category part sits in a ViewStub that is inflated only for category rows.
     */
    class GroupItemView extends FrameLayout{
        public ImageView mTopicIcon;
        public ImageView mCategoryIcon;
        public TextView  mName;
        public ViewStub mCategory;
        public GroupItemView(Context context) {
            super(context);
            setupUI(context);
        }
        private void setupUI(Context context) {
            inflate(context, R.layout.gfan_group_item, this);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            mCategory = (ViewStub)findViewById(R.id.category);
            mTopicIcon = (ImageView)findViewById(R.id.gfan_topic);
            // A third of the current screen width sets the icon height. For example, a 720 px
            // width gives a 240 px tall icon.
            int width = (int)(AppUtils.getCurScreenWidth(context) / 3.0f);
            mTopicIcon.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, width));
        }
        /**
         * Call at most once per view: a ViewStub cannot be inflated twice. mName and mCategoryIcon
         * stay null until this runs.
         */
        public void inflateCategory() {
            mCategory.inflate();
            setBackgroundResource(R.drawable.gfan_group_bookmark_bg);
            mCategoryIcon = (ImageView)findViewById(R.id.gfan_item_icon);
            mName = (TextView)findViewById(R.id.gfan_item_name);
        }
    }
    
    class GroupAdapter extends BaseAdapter{
        /**
         * Synchronized list of rows in arrival order; it is shared with any replacement adapter.
         */
        private List<GfanHelper.GroupItemInfo> mList = Collections.synchronizedList(new ArrayList<GfanHelper.GroupItemInfo>());
        /**
         * Icons keyed by URL; it is shared with any replacement adapter.
         */
        private  HashMap <String, Drawable>mDrawableMap = new HashMap<String, Drawable>();
        public GroupAdapter() {
            // Sets the outer view's default topic icon. The copying constructor does not, and
            // relies on this earlier load.
            mDefaultTopicIcon = getResources().getDrawable(R.drawable.gfan_topic_default);
        }
        public GroupAdapter(List<GfanHelper.GroupItemInfo> list,HashMap <String, Drawable>DrawableMap) {
            // Takes the given list and map as they are, so rows and cached icons carry over to the
            // new adapter.
            mDrawableMap = DrawableMap;
            mList = list;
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
        public void addItem(GfanHelper.GroupItemInfo info) {
            // Relies on GroupItemInfo equality, so an item equal to one already listed is ignored.
            if (!mList.contains(info)) {
                mList.add(info);
                notifyDataSetChanged();
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GfanHelper.GroupItemInfo info = (GfanHelper.GroupItemInfo)getItem(position);
            GroupItemView view = null;
            // Fresh rows are set up for the current mode. Recycled rows came from this same
            // adapter, and isCategory does not change, so they already fit.
            if (convertView == null ) {
                view = new GroupItemView(getContext());
                if (isCategory) {
                    view.inflateCategory();
                } else {
                    view.mTopicIcon.setVisibility(View.VISIBLE);
                }               
            } else {
                view = (GroupItemView)convertView;
            }
            view.setTag(info);
            if(isCategory) {
                view.mName.setText(info.name);
                view.mCategoryIcon.setImageResource(R.drawable.list_fav_folder);   
            } else {
                // A URL with no icon, or with a null stored value, gets the default icon.
                if (mDrawableMap.containsKey(info.iconUrl) && mDrawableMap.get(info.iconUrl) != null) {
                    view.mTopicIcon.setImageDrawable(mDrawableMap.get(info.iconUrl));
                } else {
                    view.mTopicIcon.setImageDrawable(mDefaultTopicIcon);
                }
            }
            return view;
        }
        public void clear() {
            mList.clear();
            notifyDataSetChanged();
        }
        public void putDrawable(String key, Drawable dw) {
            mDrawableMap.put(key, dw);
        }
    }
}
