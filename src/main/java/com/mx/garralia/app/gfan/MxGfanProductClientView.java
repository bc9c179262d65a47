/*
 * Shows a paged list of store products and starts app downloads. The first page is requested from
 * an idle handler, and each later page from the list footer. Every request runs as an
 * XmlRequestGfan task on the shared task manager and returns a DOM document through mXmlHandler to
 * notifyReceiveContent. A "products" reply updates the paging counters and adds each item to the
 * adapter on the UI thread, then fetches any new icons; a "download_info" reply starts the
 * download. The paging counters set mRequestResult, which onLoadFinish uses to choose the footer's
 * text, enabled state and visibility.
 */
package com.mx.garralia.app.gfan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxSearchSuggestionProvider;
import com.mx.garralia.download.DownloadUtils;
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
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MxGfanProductClientView extends MxGfanClientViewBase {
	private static final String TAG = "MxGfanProductClientView";
	private ProductsAdapter mAdapter;
	private XmlHandler mXmlHandler = null;
    /**
     * One of the REQUEST_RESULT_* codes, or -1 when no case in setRequestResult matched;
     * onLoadFinish then leaves the footer unchanged.
     */
    private int mRequestResult = -1;
    /**
     * Index of the first product of the next page, taken as the reply's end_position plus one; it
     * stays -1 until a products reply arrives.
     */
    public int mNextStartPosition = -1;
    /**
     * The reply's total_size, or -1 until the first products reply.
     */
    public int mTotalSize = -1;
    public int mCurrentViewFlag = -1;
    public boolean flag = true;
    private MxTaskManager mTaskManager = MxTaskManager.getInstance();
    private Drawable mDefaultProductIcon;
    private ViewGroup mFooterView;
	private final static int REQUEST_RESULT_OK_END = 1;
    private final static int REQUEST_RESULT_OK_MORE = 2;
    private final static int REQUEST_RESULT_FIRST_FAILURE = 3;
    private final static int REQUEST_RESULT_FAILURE_MORE = 4;
    private MxListView mListView;
	public MxGfanProductClientView(MxActivity<?> context, BrowserTabCallback listener, GfanHelper.RequsetArgs args) {
		super(context, listener, args);
		
		setupUI(context);
		setupXMlHandler();
		getClientViewListener().onReceivedTitle(this, mTitle, false);
		addIdleHandler();
	}	
	/**
	 * The handler is added to the calling thread's queue and returns false, so it runs once when
	 * that queue first goes idle; the first page is therefore requested only after construction
	 * has finished.
	 */
	private void addIdleHandler() {
        getActivity().getMainLooper();
        MessageQueue queue = Looper.myQueue();
        //请求数据
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
            	if (mRequestArgs != null) {
	            	updateFooterView(getResources().getString(R.string.haha_getting_more), false);
	            	requestData(mRequestArgs, true);
            	}
            	return false;
            }
        });
    }
	private void setupUI(MxActivity<?> context) {
		mListView = new MxListView(context);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.i(TAG, "onTouch down is working");
					break;
				}
				case MotionEvent.ACTION_UP:
					Log.i(TAG, "onTouch up is working");
					break;
				}
				return false;
			}
		});
		//设置ListView上item项点击事件的监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the logo header, so position 1 is adapter item 0; positions past
				// the adapter count belong to the footer and are ignored.
				int headCount = mListView.getHeaderViewsCount();
				int adjPosition = position - headCount;
				if(position >= headCount&& adjPosition < mAdapter.getCount()){			
					// getView tags each row with its ProductInfo; the detail view's load URL is
					// this view's query data with pid, source_type and title overwritten.
					GfanHelper.ProductInfo pInfo = (GfanHelper.ProductInfo) view.getTag();
					if(pInfo!=null){
						// 打开产品详情页面			
						GfanHelper.RequsetArgs args = mStore.getProdDetaRequestArgs(pInfo);
						Hashtable<String, String> table = getQueryData(mUrl);
						table.put("pid", pInfo.p_id);
						table.put("source_type", pInfo.source_type);
						table.put("title", pInfo.name);
						args.loadUrl = mStore.makeLoadUrl(table);
						MxGfanPrutDetailClientView dview = new MxGfanPrutDetailClientView(
								getActivity(), getClientViewListener(), args);			
						activeClientView(dview);											
					}						 
				}
			}
		});
		
		AppUtils.setTileBackground(this.getContext().getResources(), R.drawable.bg, mListView); 
        
		// The adapter must exist before the header and footer are added and before setAdapter,
		// because row views and onLoadFinish use it.
		mAdapter = new ProductsAdapter();
        addHeaderView();
        addFooterView();
        
		mListView.setAdapter(mAdapter);
		setContentView(mListView);
	}
	
	private void addHeaderView () {
		ImageView view = new ImageView(getContext());
		view.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setBackgroundResource(R.drawable.gfan_product_logo_bg);
		view.setImageResource(R.drawable.gfan_product_logo);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		// Added as not selectable, so tapping the logo never reaches the item-click logic.
		mListView.addHeaderView(view, null, false);
	}
	
	private void setupXMlHandler() {
		
		// Every parsed reply, whether for a product page or a download link, arrives here and is
		// routed by notifyReceiveContent.
		mXmlHandler = new DocumentHandler() {
			
			public void handDocument(Document doc) {
				notifyReceiveContent(doc);
			}
		};
		
	}
	
	public void onActive() {
		Log.i(TAG, "onActive is working");
		super.onActive();
		MxSearchSuggestionProvider.getInstance().setCurrentProvider(null);
	}
	
	protected void doLoadUrl(String url) {
		
		
	}
	
	//请求数据信息的方法
	private void requestData(GfanHelper.RequsetArgs args, boolean isNotifyLoad) {
		// Download requests pass false, so they leave the progress bar and footer untouched.
		if (isNotifyLoad) {
			notifyLoadStart();
			notifyUpdateProgress(20);
			updateFooterView(getResources().getString(R.string.haha_getting_more), false);
		}
		try {
			// A malformed URL is only printed; no task is started and no load-finish is signalled.
			mTaskManager.executeTask(new XmlRequestGfan(getActivity(), args.url,args.content, mHandler, mXmlHandler));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	protected void notifyReceiveContent(Document doc) {
		Element root = doc.getDocumentElement();
		// The reply kind is chosen by the name of the root's first child node, "products" or
		// "download_info"; any other name is ignored.
		Node node = root.getFirstChild();
		String nodeName = node.getNodeName();
		ArrayList<String> iconList = new ArrayList<String>();
		if ("products".equals(nodeName)) {
			notifyUpdateProgress(80);	
			Element dialogElem = (Element) node;
			mTotalSize = Integer.parseInt(dialogElem.getAttribute("total_size").trim());
			// For example, total_size 40 and end_position 19 give a next start of 20, and
			// setRequestResult then picks OK_MORE.
			mNextStartPosition = Integer.parseInt(dialogElem.getAttribute("end_position").trim()) + 1;
			setRequestResult(true); 
			//获取所有应用的信息(获取产品列表)	
			NodeList appList = root.getElementsByTagName("product");
			int appSum = appList.getLength();
		
			if (appSum > 0 ) {
				for(int i = 0; i < appSum; i++){
					Element item = (Element) appList.item(i);				
					GfanHelper.ProductInfo pInfo = mStore.findProduct(item);			
					// Progress runs from 80 to 100 across the items; with 4 items it reports 85,
					// 90, 95 and 100.
					onFoundProduct(pInfo, ((i+1)*20/appSum) + 80);
					//收集icon对象
					if (pInfo.icon_url!=null && !"".equals(pInfo.icon_url) && !mAdapter.mDrawableMap.containsKey(pInfo.icon_url))	 {
						iconList.add(pInfo.icon_url);
					}
				}
				notifyLoadFinish();
				//加载icon
				notifyLoadImages(iconList);
			} else {
				onFoundNoItems();
			}   	
		
		} else if("download_info".equals(nodeName)){	
				Element downloadElement = (Element) node;
				final String url = downloadElement.getAttribute("url");
				String filemd5 = downloadElement.getAttribute("filemd5");
				final String pid = downloadElement.getAttribute("p_id");
				
				Log.i(TAG, new StringBuilder().append("the download url is:").append(url)
						.append("the fildmd5 is").append(filemd5).toString());
				
				// The product name for the saved file is looked up by p_id among the listed items;
				// if no item matches, nothing is downloaded.
				getActivity().runOnUiThread(new Runnable() {					
					public void run() {
						GfanHelper.ProductInfo product = mAdapter.getItemById(pid); 
						if (product != null && product.name != null){
							Log.i(TAG, "the download name is: " + product.name);	
							DownloadUtils.onDownloadStart(getActivity(), url, XmlRequestGfan.GFAN_USER_AGERNT, null, null, -1L, false, product.name + ".apk");	
						}		
					}
				});
			notifyLoadFinish();			
		}
	}
	
	/**
	 * Each icon is tried twice at most. Every successful load is cached in the adapter and
	 * followed by its own UI-thread refresh, so icons appear one by one.
	 */
	private void notifyLoadImages(ArrayList<String> iconList) {
		if (iconList.size() > 0) {
			for (String iconUrl : iconList) {
				Drawable drawable = AppUtils.loadDrawable(iconUrl );
				if (drawable == null) { //加载失败重新加载
					drawable = AppUtils.loadDrawable(iconUrl );
				}
				if (drawable != null) {
					mAdapter.putDrawable(iconUrl, drawable);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});					
				}
			}
		}
	}

	private void onFoundProduct(final GfanHelper.ProductInfo info, int progress) {
		notifyUpdateProgress(progress);
		Runnable add = new Runnable () {
			public void run() {
				//返回的info给适配器，适配器调用getView方法，把info数组里的信息显示在UI上。
				mAdapter.addItem(info);
			}
		};
		// The adapter's list is changed only on the UI thread; its notifyDataSetChanged call must
		// run there.
		getActivity().runOnUiThread(add);
	}
	
	public void loadReaminData() {
		// Continues from the index saved by the last products reply; the same request arguments
		// are reused with only start_position changed.
		mRequestArgs.changeValue("start_position", String.valueOf(mNextStartPosition));
		requestData(mRequestArgs, true);
	}
	
	private void addFooterView() {
    	mFooterView = (ViewGroup) View.inflate(getActivity(), R.layout.list_haha_footerview, null);
    	mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadReaminData();
			}
		});
    	mListView.addFooterView(mFooterView);
    }
	
    private void updateFooterView(String description, boolean enabled) {
    	 updateFooterView(description, enabled, View.VISIBLE);
    }
    
    /**
     * Disabling the footer blocks its click, so a second page request cannot start while one is
     * pending.
     */
    private void updateFooterView(String description, boolean enabled, int visibility) {
    	mFooterView.setEnabled(enabled);
    	TextView text = (TextView)mFooterView.findViewById(R.id.nextpage);
		text.setText(description);
		mFooterView.setVisibility(visibility);
    }
    
    
    @Override
    protected void onLoadFinish() {
    	// END and FIRST_FAILURE hide the footer; MORE and FAILURE_MORE re-enable it with the
    	// "more" text, so tapping it loads the next page or retries.
    	switch (mRequestResult) {
    	case REQUEST_RESULT_OK_END:
    		updateFooterView(null, false, View.INVISIBLE);
    		break;
    	case REQUEST_RESULT_OK_MORE:
    		updateFooterView(getString(R.string.haha_more_content), true);
    		break;
    	case REQUEST_RESULT_FIRST_FAILURE:
    		updateFooterView(null, false, View.INVISIBLE);
    		break;
    	case REQUEST_RESULT_FAILURE_MORE:
    		updateFooterView(getString(R.string.haha_more_content), true);
    		break;
    	
    	}
    }
	
	class ProductItemView extends RelativeLayout {
		public ImageView mApp_icon;
		public RatingBar mApp_Rating;
		public TextView mApp_name;
		public TextView mApp_auther;
		public Button mApp_download;
		public TextView mApp_price;
		public TextView mApp_ratingCount;
		public ProductItemView(Context context) {
			super(context);
			// Each new row replaces the view's shared default icon with a fresh copy of the same
			// resource.
			mDefaultProductIcon = getResources().getDrawable(R.drawable.gfan_product_default);
			setupUI(context);
		}
		
		private  void setupUI(Context context) {
			inflate(context, R.layout.list_gfan_product_item, this);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			setPadding(3, 3, 3, 3);
			// Blocking descendant focus keeps the download button from taking focus, so taps on
			// the rest of the row still reach the list's item-click listener.
			setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			setBackgroundResource(R.drawable.bm_bookmark_bg);
			mApp_icon = (ImageView)findViewById(R.id.app_icon);
			mApp_auther = (TextView)findViewById(R.id.app_auther);
			mApp_Rating = (RatingBar)findViewById(R.id.app_rating);
			mApp_Rating.setNumStars(5);
			mApp_name = (TextView)findViewById(R.id.app_name);
			mApp_download = (Button)findViewById(R.id.app_download);
			
			mApp_download.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					showToastMessage(getString(R.string.gfan_app_download_toast)); 
					// The button is expected to be a direct child of the row, since the layout is
					// inflated into the row itself; the row's tag holds the ProductInfo set by
					// getView.
					ProductItemView productItem = (ProductItemView) v.getParent();
					GfanHelper.ProductInfo info = (GfanHelper.ProductInfo) productItem.getTag();
					GfanHelper.RequsetArgs args = mStore.getDownloadUrl(info);
					requestData(args, false);
				}
			});
			mApp_price = (TextView)findViewById(R.id.app_price);			
			mApp_ratingCount = (TextView)findViewById(R.id.app_ratingCount);
		}
		
		/**
		 * Ratings from 0 to 50 are divided as integers into whole stars, so 35 shows 3 stars;
		 * values outside that range leave the bar unchanged.
		 */
		public void setRating(int rating) {
			if (rating >= 0 && rating <=50 )
			mApp_Rating.setRating(rating/10);
		}
	}

	
	private class ProductsAdapter extends BaseAdapter {
		/**
		 * Items are added only through runOnUiThread; the synchronized wrapper guards single
		 * calls, not iteration.
		 */
		private List<GfanHelper.ProductInfo> mList = Collections.synchronizedList(new ArrayList<GfanHelper.ProductInfo>());
		private HashMap<String, Drawable> mDrawableMap = new HashMap<String, Drawable>();
		
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Duplicates are judged by ProductInfo.equals, so a product repeated in a later page is
		 * not listed twice.
		 */
		public void addItem(GfanHelper.ProductInfo info) {
			if (!mList.contains(info)) {
				mList.add(info);
				notifyDataSetChanged();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ProductItemView productView;
			if (convertView == null) {
				productView = new ProductItemView(getContext());
			} else {
				productView = (ProductItemView)convertView;
			}
			//ProductInfo info表示一个产品的列表信息。
			GfanHelper.ProductInfo info = (GfanHelper.ProductInfo) getItem(position);
			
			productView.setTag(info);
			//设置应用的相关信息			
			productView.mApp_auther.setText(info.author_name);
			productView.mApp_name.setText(info.name);
			// pay_category "1" shows the free label; any other value shows the charge label.
			productView.mApp_price.setText((info.pay_category.equals("1")) ? getString(R.string.gfan_price_free) : getString(R.string.gfan_price_charge) );
			productView.mApp_ratingCount.setText("("+info.ratings_count+")");
			productView.setRating(Integer.parseInt(info.rating));					
			// Rows whose icon is not cached yet show the default icon until notifyLoadImages
			// caches the icon and refreshes the list.
			if (mDrawableMap.containsKey(info.icon_url) && mDrawableMap.get(info.icon_url) != null) {
				productView.mApp_icon.setImageDrawable(mDrawableMap.get(info.icon_url));
			} else {
				productView.mApp_icon.setImageDrawable(mDefaultProductIcon);
			}
			return productView;
		}

		public void clear() {
			mList.clear();
			notifyDataSetChanged();
		}
		
		public void putDrawable(String key, Drawable drawable) {
			mDrawableMap.put(key, drawable);
		}
		
		
		/**
		 * Returns the first item whose p_id equals id, or null when none does; id must not be
		 * null.
		 */
		public GfanHelper.ProductInfo getItemById(String id) {		
			for (Iterator<GfanHelper.ProductInfo> iterator =  mList.iterator(); iterator.hasNext();) {
				GfanHelper.ProductInfo info = iterator.next();
				if (id.equals(info.p_id)) {				
					return info;
				}				
			}	
			return null;
		}
	}

	@Override
	public boolean canScrollDown() {
		// The header counts as position 0, so this is true once the logo has scrolled out of
		// sight.
		return mListView.getFirstVisiblePosition() > 0;
	}
	@Override
	public void onResponseError() {
		// mRequestResult is updated first because onLoadFinish reads it to choose the footer
		// state.
		setRequestResult(false);
		 showToastMessage(getResources().getString(R.string.network_unavailable));
		 notifyLoadFinish();
	}
	
	
	@Override
	public void reload() {
		// Starts again from index 0 with an empty list; the footer is shown again because an
		// earlier END result hid it.
		mAdapter.clear();
		mRequestArgs.changeValue("start_position", String.valueOf(0));
		requestData(mRequestArgs, true);
		mFooterView.setVisibility(View.VISIBLE);
	}
	
	 /**
     * 设置请求结果
     * @param flag true成功 ; false 失败
     */
    private void setRequestResult(boolean flag) {
    	int result = -1;
    	if (flag) {
    		// The sum check rules out the unset state where both values are -1. With total 40, a
    		// next start of 40 gives END, 20 gives MORE, and anything above 40 matches neither
    		// case.
    		if (mTotalSize + mNextStartPosition >= 0 && mTotalSize == mNextStartPosition) {
    			result = REQUEST_RESULT_OK_END;
    		} else if (mTotalSize > mNextStartPosition) {
    			result = REQUEST_RESULT_OK_MORE;
    		}
    	} else {
    		// Both still -1 means no page has loaded yet, so the footer is hidden; after a partial
    		// load the footer stays available for a retry.
    		if (mTotalSize == -1 && mNextStartPosition == -1 ) {
    			result = REQUEST_RESULT_FIRST_FAILURE;
    		} else if (mTotalSize > mNextStartPosition) {
    			result = REQUEST_RESULT_FAILURE_MORE;
    		}
    	}
    	mRequestResult = result;
    }
    
    /**
     * 停止加载
     */
    @Override
    public void stopLoading() {
    	super.stopLoading();
    	// A stopped load counts as a failure, so the footer falls back to the hidden or retry
    	// state.
    	setRequestResult(false);
    }

}
