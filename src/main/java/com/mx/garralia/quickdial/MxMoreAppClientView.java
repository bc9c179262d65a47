/*
 * Shows a grid of app links read from a locally stored "applist" XML resource, taking each icon
 * from a cache file or downloading it. doLoadUrl clears the list and starts an XmlResourceRequest;
 * the document handler adds one item per accepted element and posts messages to mHander, which
 * refreshes the adapter, starts an icon download or ends loading. List positions of items that
 * still lack an icon wait in mQueue, and each UPDATE_DATA message starts a thread that downloads
 * one queued icon and saves it to its cache path. A long press remembers the tile and opens a
 * context menu that can open it, add it to quick dial, share it or make a desktop shortcut for it.
 */
package com.mx.garralia.quickdial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.UpdateManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.tasks.XmlResourceRequest;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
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

public class MxMoreAppClientView extends MxBrowserClientView implements ActionReceiver{
	protected static final String LOGTAG = "MxQuickDialClientView";
	private QuickDialGridView mQuickDial;
	private BaseAdapter mBaseAdapter;
	/**
	 * Tile that was last long-pressed; the context menu listener acts on it, so it has to be set
	 * before the menu opens.
	 */
	private QuickDialItem mQuickDialItem;
    /**
     * Backing list for the adapter; mQueue holds positions in this list.
     */
    private List<MoreAppItemData> mMoreAppList;
    private XmlHandler xmlHandler;
	/**
	 * Positions of items whose icon still has to be downloaded, in the order they were added.
	 */
	private Queue<Integer> mQueue = new LinkedList<Integer>();
    
    public static final int UPDATE_DATA = 100;
    public static final int UPDATE_UI = 101;
    public static final int LOAD_FINISH = 102;
    public static final int RESOURCE_DOWNLOAD_UNSUCCESS = 103;

    Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA:
			    // Each UPDATE_DATA message starts a new thread; downloadImages is synchronized, so
			    // these threads take queue entries one at a time.
			    Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadImages();
                    }
			    });
			    thread.start();
				break;

			case UPDATE_UI:
    			mBaseAdapter.notifyDataSetChanged();
				break;
				
			case LOAD_FINISH:
			    notifyLoadFinish();
			    break;
			// Sent when no local applist file name is available: loading ends and a toast reports
			// the failure.
			case RESOURCE_DOWNLOAD_UNSUCCESS:
			    notifyLoadFinish();
		        showMessage(R.string.user_guide_resource_download_fail);
			default:
				break;
			}
		}
    };

    /**
     * One grid entry: icon stays null until it is loaded, and localIconUrl is the path of its
     * cache file.
     */
    class MoreAppItemData {
	    public String title = null;
	    public String url = null;
	    public Drawable icon = null;
	    public String iconUrl = null;
	    public String localIconUrl = null;
	    
	}
    
    /**
    * @brief constructor
    * @param activity
    */
    public MxMoreAppClientView(MxActivity activity, BrowserTabCallback listener) {
        // The XML handler and the adapter must exist before setupUI, which binds the adapter to
        // the grid.
        super(activity, listener);
        
        setupXmlHandler();
        initMoreAppAdapter();
        
        setupUI();
    }

    @Override
	protected void doLoadUrl(String url) {
    	notifyLoadStart();
        // List and queue are cleared together so that queued positions never point into an old
        // list.
        mMoreAppList.clear();
        mQueue.clear();
        mBaseAdapter.notifyDataSetChanged();
        initData();
	}
    
    private void initData() {
        try {
            String localURL = UpdateManager.getInstance().getResourceFileName("applist");
            // A null file name means the resource is not stored locally, so no request is made.
            if (localURL == null) {
                mHander.sendEmptyMessage(RESOURCE_DOWNLOAD_UNSUCCESS);
            } else {
                // The parsed document is delivered to xmlHandler.handDocument.
                XmlResourceRequest request = new XmlResourceRequest(getActivity(), localURL, xmlHandler);
                MxTaskManager.getInstance().executeTask(request);
                }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(R.string.view_title_more);
    }
    
    @Override
    protected void onLoadFinish() {
        mBaseAdapter.notifyDataSetChanged();
    }
    
    private void showMessage(int id) {
        Toast.makeText(getContext(), getContext().getText(id), Toast.LENGTH_LONG).show();
    }
    
   private void setupXmlHandler() {
        xmlHandler = new DocumentHandler() {
            @Override
            public void handDocument(Document doc) {
                Element root = doc.getDocumentElement();
                NodeList nl = root.getChildNodes();
                // j counts only accepted items, so it equals the list position of the item being
                // added; for example, if the second element is rejected, the third one gets
                // position 1.
                int j = 0;
                final int len = nl.getLength();
                // The step uses every child node, text nodes included: with 4 child nodes it is
                // 100 / 5 = 20. It is reported once here and then doubled after each accepted item
                // (40, 80, ...).
                int progressInc = 100 / (len + 1);
                notifyUpdateProgress(progressInc);
                for (int i = 0; i < nl.getLength(); i++) {
                    Node node = nl.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element item = (Element) node;
                       final MoreAppItemData gridItem = new MoreAppItemData();
                       final String iconUrl = item.getAttribute("iconurl");
                        // Cache file name is "applist_" plus the last path segment of the icon
                        // URL; for example, ".../img/a.png" becomes MX_DATA_DIR +
                        // "/applist_a.png".
                        String localUrl = MxBrowserProperties.MX_DATA_DIR + 
                            "/applist_" + iconUrl.substring(iconUrl.lastIndexOf('/') + 1, iconUrl.length());
                       
                       String supportFrom = item.getAttribute("support_from");
                       String supportSdk = item.getAttribute("support_sdk");
                       // A missing or empty limit becomes 0, which every version meets; a
                       // non-numeric value makes parseInt throw.
                       if (TextUtils.isEmpty(supportFrom)) {
                           supportFrom = "0";
                       }
                       if (TextUtils.isEmpty(supportSdk)) {
                           supportSdk = "0";
                       }
                       int intVer = Integer.parseInt(supportFrom);
                       int intSdk = Integer.parseInt(supportSdk);
                       
                       // Elements that need a newer app version or SDK are skipped and take no
                       // list position.
                       if (intVer <= MxBrowserProperties.VERSION_CODE && intSdk <= MxBrowserProperties.SDK_VER) {
                           final File file = new File(localUrl);
                            gridItem.title = item.getAttribute("title");
                            gridItem.url = item.getAttribute("url");
                            gridItem.iconUrl = iconUrl;
                            gridItem.localIconUrl = localUrl;

                            // A cached icon is loaded at once; otherwise the item shows the
                            // default icon, and its position is queued with an UPDATE_DATA message
                            // to fetch it.
                            if (file.exists()) {
                                gridItem.icon = AppUtils.loadDrawable(localUrl);
                                mMoreAppList.add(gridItem);
                                mHander.sendEmptyMessage(UPDATE_UI);
                                j++;
                            } else {
                                gridItem.icon = null;
                                mMoreAppList.add(gridItem);
                                mHander.sendEmptyMessage(UPDATE_UI);
                                mQueue.add(j++);
                                mHander.sendEmptyMessage(UPDATE_DATA);
                            }
                            progressInc+=progressInc;
                            notifyUpdateProgress(progressInc);
                        }
                    }
                } // end of for
                // Sent after every element is handled, whether or not icon downloads are still
                // pending.
                mHander.sendEmptyMessage(LOAD_FINISH);
            }
        };
    }

    /**
     * Takes one position from the queue, fetches the icon from iconUrl if it is still missing,
     * writes the bitmap to localIconUrl and asks for a UI refresh. Without a network nothing is
     * polled and the entry stays queued. On an empty queue poll returns null and unboxing it
     * throws; the catch below absorbs that along with any load or save error.
     */
    private synchronized void downloadImages() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            try {
                int pos = mQueue.poll();
                
                // Skips an item whose icon is already present.
                if (null == mMoreAppList.get(pos).icon) {
                    mMoreAppList.get(pos).icon = AppUtils.loadDrawable(mMoreAppList.get(pos).iconUrl);
	                BitmapDrawable bd = (BitmapDrawable)mMoreAppList.get(pos).icon;
					AppUtils.saveBitmapToFile(bd.getBitmap(),mMoreAppList.get(pos).localIconUrl);
	                mHander.sendEmptyMessage(UPDATE_UI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The adapter reads mMoreAppList directly; getItem and getItemId return fixed placeholder
     * values.
     */
    private void initMoreAppAdapter() {
        mMoreAppList = new ArrayList<MoreAppItemData>();
        mBaseAdapter = new BaseAdapter() {

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // A new tile is built on every call; convertView is not reused.
                final QuickDialItem quickDialItem = new QuickDialItem(getContext());
                quickDialItem.setBackgroundResource(R.drawable.qd_item_bg);
                quickDialItem.mTitle.setText(mMoreAppList.get(position).title);
                quickDialItem.mUrl = mMoreAppList.get(position).url;
                quickDialItem.mIconUrl = mMoreAppList.get(position).iconUrl;

				// A loaded icon is scaled to the qd_icon width and height; an item without one
				// shows the default icon.
				if (mMoreAppList.get(position).icon != null) {
					BitmapDrawable bd = (BitmapDrawable)
							mMoreAppList.get(position).icon;
					Bitmap bm = AppUtils.resizeBitmap(bd.getBitmap(),
							(int) getResources().getDimension(R.dimen.qd_icon_width),
							(int) getResources().getDimension(R.dimen.qd_icon_height));
					quickDialItem.mImage.setImageBitmap(bm);
				} else {
					quickDialItem.mImage.setImageResource(R.drawable.qd_icon_default);					
				}

                quickDialItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openNewUrl(quickDialItem.mUrl);
                    }
                });

                // add context menu support
                quickDialItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Saves the tile so the menu listener knows which item the menu was opened
                        // for.
                        mQuickDialItem = quickDialItem;
                        mQuickDial.showContextMenu();
                        return true;
                    }
                });
                return quickDialItem;
            }

            @Override
            public int getCount() {
                return mMoreAppList.size();
            }
        };

    }

    /**
     * UI setup
     */
    private void setupUI() {
        RelativeLayout quickDial = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.more_app, null);

        AppUtils.setTileBackground(getContext().getResources(), R.drawable.bg, this);

        mQuickDial = (QuickDialGridView) quickDial.findViewById(R.id.more_app_gridview);
        mQuickDial.setAdapter(mBaseAdapter);
        mQuickDial.setMxGridViewContextMenuListener(
            new QuickDialGridView.MxGridViewContextMenuListener() {
                @Override
                public void onMxGridViewMenuItemClick(MxMenuItem item,
                	ContextMenu.ContextMenuInfo menuInfo) {
                    // Reads the tile saved by the long-click handler.
                    QuickDialItem quickDialItem = mQuickDialItem;
                    switch (item.getCommandId()) {
                        case R.id.more_app_open:
                            openNewUrl(quickDialItem.mUrl);
                            break;
                            
                        case R.id.more_app_add:
                        {
                            // A URL that is already in quick dial is rejected with a toast.
                            if (QuickDialDbWrapper.isExistQuickDialItem(quickDialItem.mUrl)) {
                                Toast.makeText(getContext(), 
                                        getContext().getText(R.string.quick_dial_url_had_exist), 
                                        Toast.LENGTH_LONG).show();
                                break;
                            }

                            // The tile's current image, scaled or default, is what gets stored as
                            // the icon bytes.
                            BitmapDrawable bd = (BitmapDrawable)
                            quickDialItem.mImage.getDrawable();
                            
                            byte[] b = AppUtils.bitmap2byte(bd.getBitmap());
                            QuickDialDbWrapper.insertQuickDialItem(
                                quickDialItem.mTitle.getText().toString(), 
                                quickDialItem.mUrl,
                                quickDialItem.mIconUrl, 
                                b, 
                                1,
                                2);
                          
                            showMessage(R.string.quick_dial_add_success);
                        }
                        break;
                        
                        case R.id.more_app_share:
                            AppUtils.shareMessage(getContext(), quickDialItem.mTitle.getText()
                                    .toString(), quickDialItem.mUrl);
                            break;
                            
                        case R.id.more_app_add_desktop:
                            AppUtils.createShortcutIcon(getActivity(), quickDialItem.mUrl, 
                            quickDialItem.mTitle.getText().toString(), R.drawable.skin_icon_blue );
                           break;
                            
                        default:
                            break;
                    }
                }

              @Override
                public boolean onCreateMxGridViewContextMenu(MxContextMenu menu,
                    View v, ContextMenu.ContextMenuInfo menuInfo) {
              // Menu entries come from the more_app_contextmenu XML resource.
              MxMenuInflater inflater = new MxMenuInflater(getContext());
                inflater.inflate(R.xml.more_app_contextmenu, menu);
                return true;
                }
            }
        );

        setContentView(quickDial);

    }

    @Override
    public void destory() {
        mMoreAppList.clear();
        super.destory();
    }

    /**
     * Grid tile inflated from quickdial_item; it exposes its image and title views and holds the
     * URL and icon URL of the item it shows.
     */
    class QuickDialItem extends LinearLayout {
        public int mId;
        public ImageView mImage;
        public TextView mTitle;
        public String mUrl;
        public String mIconUrl;

        public LinearLayout mQuickDialItem;

        public QuickDialItem(Context context) {
            super(context);
            setupUI();
        }

        public void setupUI() {
            mQuickDialItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.quickdial_item,
                    null);
            mImage = (ImageView) mQuickDialItem.findViewById(R.id.blank_page_thumbnail);
            mTitle = (TextView) mQuickDialItem.findViewById(R.id.blank_page_title);
            addView(mQuickDialItem);
        }

    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
    }

}
