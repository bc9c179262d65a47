/*
 * Shows a paged list of short text entries, each with a publisher name, a date and an avatar,
 * fetched as XML from a remote mobile API inside a browser tab view. requestData builds the page
 * URL and hands an XmlAsyncLoader to the shared task manager. The loader downloads and parses the
 * response, posts each parsed entry to the UI thread where HahaAdapter appends it, and then
 * fetches missing avatar images into the adapter's drawable map. mCurrentPage tracks the last
 * requested page: a footer click advances it, while errors, empty pages and cancels step it back
 * so the next click retries the same page. Long entries expand when tapped, and a context menu
 * offers share and copy.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.garralia.utils.MxHttpClient;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxContextMenu.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MxHahaClientView extends MxBrowserClientView {
	/**
	 * Entries whose content is longer than this many characters are cut to this length until the
	 * user expands them; e.g. a 500-character entry shows its first 350 characters with a down
	 * arrow.
	 */
	private static final int HAHA_ITEM_CONTENT_CHARACTER_NUMBERS = 350;
	private static final String TAG = "MxHahaClientView";
	private static final int TYPE_BEST_HA = 1;
	private static final int FIRST_PAGE = 1;
	private static final String Item_ELEMENT_NAME = "item";
	private static final int MSGID = 1;
	private static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Milliseconds used for both the socket read timeout and the connection timeout in initHttp.
	 */
	public static final int TIME_OUT_DELAY = 20000;
	
	/**
	 * Page number of the most recent request; it starts at FIRST_PAGE, is incremented before each
	 * "more" request and is decremented by resetCurrentPNumber when a request fails or is
	 * cancelled.
	 */
	private int mCurrentPage = FIRST_PAGE;
	
	private MxTaskManager mTaskManager;
	private Drawable      mDefaultUserIcon = null;
	
	/**
	 * Refreshes the list when a message arrives whose arg1 equals MSGID; reload clears pending
	 * messages for MSGID before refetching.
	 */
	private Handler mHandler =  new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == MSGID) {
				mAdapter.notifyDataSetChanged();
			}
		}		
	};	
	
	public MxHahaClientView(MxActivity context,
			BrowserTabCallback listener) {
		super(context, listener, 16);
		// init must run before setupUI because the HahaAdapter constructor called there stores
		// mDefaultUserIcon in its drawable map.
		init();
		setupUI(context);
	}

	private void init() {
		mTaskManager = MxTaskManager.getInstance();
		mDefaultUserIcon = getResources().getDrawable(R.drawable.list_haha_item_usericon);
	}

	private void setupUI(MxActivity context) {		
		// The anonymous subclass handles context menu creation and item clicks itself, so
		// HahaListView's delegate listener is not used for this list.
		mListView = new HahaListView(context){
			@Override
			public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				new MxMenuInflater(getContext()).inflate(R.xml.haha_contextmenu, menu);
				return true;
			}

			@Override
			public void onMxMenuItemClick(MxMenuItem item, ContextMenuInfo menuInfo) {
				// The long-pressed row is a HahaItem whose tag is the HahaItemInfo set in getView;
				// a row without a tag is ignored.
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				HahaItem hItem = (HahaItem) info.targetView;
				HahaItemInfo hInfo = (HahaItemInfo) hItem.getTag();
				if (hInfo != null) {
					switch (item.getCommandId()) {					
					case R.id.haha_share:
						String title;
						// The shared title is shortened only past 20 characters, and then to the
						// first 15 plus " ...."; a 30-character entry yields 15 characters and the
						// suffix, while an 18-character entry is shared whole.
						if(hInfo.content.length() > 20){
							title = hInfo.content.substring(0, 15) + " ....";
						} else {
							title = hInfo.content;
						}						
						AppUtils.shareMessage(getContext(), title, "http://www.haha.mx/joke/" + hInfo.id);
						break;
					case R.id.haha_copy:
						ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(hInfo.content);
						showToastMessage(getResources().getString(R.string.haha_copy_success));
						break;
					}
				}
			}
		};
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HahaItemInfo info = (HahaItemInfo) view.getTag();
				
				if (info != null) {
					// Positions from the list include the header row, so this bounds check rejects
					// the header and the footer, whose positions fall outside the adapter's range.
					int headerCount = mListView.getHeaderViewsCount();
					int adjPosition = position - headerCount;
					if (position >= headerCount
							&& adjPosition < mAdapter.getCount()) {
						// With the single header added in addHeaderView, position - 1 equals
						// adjPosition; e.g. the first entry arrives as position 1 and toggles
						// adapter item 0.
						mAdapter.toogle(position - 1);
						
						// After toggling an entry longer than 100 characters, the row is scrolled
						// to 8 pixels below the list top so its text starts in view.
						if(info.content.length() > 100){
							mListView.setSelectionFromTop(position, 8);
						}						
					}
				}
			}
		});
		
		// The same color is used for this view, the list and the divider drawable, so dividers
		// appear as plain gaps between item backgrounds.
		int color = getResources().getColor(R.color.haha_bg_color);
		
		setBackgroundColor(color);
		int peddingLeft = getResources().getDimensionPixelSize(
				R.dimen.list_haha_item_paddingLeft);
		int peddingRight = getResources().getDimensionPixelSize(
				R.dimen.list_haha_item_paddingRight);
		setPadding(peddingLeft, 0, peddingRight, 0);
		
		mListView.setDivider(new ColorDrawable(color));
		
		// This overrides the zero divider height that HahaListView.init set earlier in the list's
		// constructor.
		mListView.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.list_haha_devider_hight));
		
		mListView.setBackgroundColor(color);
		
		// Header and footer are added before setAdapter, which ListView requires on older platform
		// versions.
		addHeaderView();
		
		addFooterView();
		
		mAdapter = new HahaAdapter();
		
		mListView.setAdapter(mAdapter);
		
		this.addView(mListView);
	}

	private void addHeaderView() {
		ImageView view = new ImageView(getContext());
		view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,
				ListView.LayoutParams.WRAP_CONTENT));		
		view.setBackgroundResource(R.drawable.list_haha_logo);
		
		// Passing false makes the logo row unselectable, and null attaches no data object to it.
		mListView.addHeaderView(view, null, false);
	}

	private void addFooterView() {
		mFooterView = (ViewGroup) View.inflate(getActivity(), R.layout.list_haha_footerview, null); 		
		
		mFooterView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The page counter advances before the request; if that page fails or comes back
				// empty, resetCurrentPNumber steps it back.
				mCurrentPage ++;
				updateFooterView(getResources().getString(R.string.haha_getting_more), false);
				requestData(mCurrentPage, TYPE_BEST_HA, DEFAULT_PAGE_SIZE);				
			}
		});
		
		mListView.addFooterView(mFooterView);
	}
	
	/**
	 * Sets the footer's label and enabled state; requestData and the footer click disable it while
	 * loading, and onLoadFinish and stopLoading re-enable it with the "more" text.
	 */
	private void updateFooterView(String text, boolean enabled){
		mFooterView.setEnabled(enabled);
		TextView tv = (TextView) mFooterView.findViewById(R.id.nextpage);
		tv.setText(text);
	}
	
	/**
	 * Called from the loader's background task with avatar URLs not yet in the adapter map. Each
	 * URL is tried up to twice with AppUtils.loadDrawable; each successful image is stored under
	 * its URL and a list refresh is posted to the UI thread, so rows showing the default icon pick
	 * it up. Failed URLs are not stored, so a later page can queue them again.
	 */
	private void notifyLoadImages(HashSet<String> urls) {
		Iterator<String> iterator = urls.iterator();

		while (iterator.hasNext()) {
			String url = iterator.next();
			Drawable drawable = AppUtils.loadDrawable(url);
			if (drawable == null) {
				drawable = AppUtils.loadDrawable(url);
			}

			if (drawable != null) {
				mAdapter.putDrawable(url, drawable);
				Runnable loadImage = new Runnable() {			
					@Override
					public void run() {					
						mAdapter.notifyDataSetChanged();
					}
				};				
				getActivity().runOnUiThread(loadImage);
			}
		}
	}
	
	@Override
	public void afterActive() {
		Log.i(TAG, "afterActive is working");
		super.afterActive();
	}


	@Override
	public void onActive() {
		Log.i(TAG, "onActive is working");
		super.onActive();
	}

	
	/**
	 * Parsed data for one entry; isShowMore lives here rather than in the row view, so the
	 * expanded state survives row recycling.
	 */
	private class HahaItemInfo{
		public long id;
		public String userIconUrl;		
		public String content;
		public String date;
		public String publisher;		
		public boolean isShowMore = false;
	}
	
	/**
	 * One list row, inflated from list_haha_item into itself; getView reuses rows through
	 * convertView and rebinds these child views each time.
	 */
	private class HahaItem extends LinearLayout {
		public TextView mDate;
		public TextView mPublisher;
		public TextView mContent;
		public ImageView mUserIcon;
		public ImageView mShowMore;
		public RelativeLayout mBottom_bar;

		public HahaItem(Context context) {
			super(context);
			setupUI();
		}

		private void setupUI() {
			View.inflate(getContext(), R.layout.list_haha_item, this);
			setOrientation(LinearLayout.VERTICAL);
			
			setBackgroundResource(R.drawable.list_haha_item_bg);
			
			setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,
					ListView.LayoutParams.WRAP_CONTENT));

			mDate = (TextView) findViewById(R.id.haha_pubdate);
			mContent = (TextView) findViewById(R.id.haha_content);
			mPublisher = (TextView) findViewById(R.id.haha_publisher);
			TextPaint tp = mPublisher.getPaint();
			tp.setFakeBoldText(true);
			mUserIcon = (ImageView) findViewById(R.id.haha_head_img);
			mShowMore = (ImageView) findViewById(R.id.showmore);
			mBottom_bar = (RelativeLayout) findViewById(R.id.haha_bottombar);
			
		}
	}

	class HahaAdapter extends BaseAdapter {
		/**
		 * Avatar drawables keyed by icon URL; notifyLoadImages writes them during the loader's
		 * background work, while getView reads them on the UI thread.
		 */
		private HashMap<String, Drawable> mDrawableMap = null;
		private ArrayList<HahaItemInfo> mInfoList = null;

		public HahaAdapter() {
			mDrawableMap = new HashMap<String, Drawable>();
			
			// Seeds one placeholder avatar URL with the default icon, so containsKey is true for
			// it and the loader never queues that URL for download.
			mDrawableMap.put("http://passport.example/_image/avatar-demo.png", mDefaultUserIcon);

			mInfoList = new ArrayList<HahaItemInfo>();
		}

		public boolean containsKey(String userIconUrl) {
			// Returns false for null instead of querying the map.
			if(userIconUrl == null){
				return false;
			}
			
			return mDrawableMap.containsKey(userIconUrl);
		}
		
		/**
		 * Linear search by entry id; returns the list index of the first match, or -1 when no
		 * entry has that id.
		 */
		public int getPosition(long id){
			final int leng = mInfoList.size();
			for(int i = 0 ; i < leng; i++){
				HahaItemInfo info = mInfoList.get(i);
				if(id == info.id){
					return i;
				}
			}			
			return -1;		
		}

		@Override
		public int getCount() {			
			return mInfoList.size();
		}
		
		/**
		 * Flips the expanded state of the entry at an adapter position (header already subtracted)
		 * and redraws the list.
		 */
		public void toogle(int position){
			HahaItemInfo info = (HahaItemInfo) mAdapter.getItem(position);
			info.isShowMore = !info.isShowMore;
			this.notifyDataSetChanged();
		}
		
		public void clear(){
			mInfoList.clear();
			this.notifyDataSetChanged();
		}
		
		public void addItem(HahaItemInfo info){						
			mInfoList.add(info);
			this.notifyDataSetChanged();			
		}
		
		@Override
		public Object getItem(int position) {			
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, so they do not stay with an entry across clear and
			// reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HahaItem item = null;
			boolean isHasMore;	
			
			// A recycled convertView is cast to HahaItem and rebound rather than inflated again.
			if (convertView == null) {
				item = new HahaItem(getContext());
			} else {
				item = (HahaItem) convertView;
			}

			if(position > mInfoList.size()){
				item = null;
			} else {
				final HahaItemInfo info = mInfoList.get(position);
				
				item.setTag(info);
				item.mDate.setText(info.date);
				item.mPublisher.setText(info.publisher);

				// Example: a 351-character entry is cut to 350 and shows a down arrow until
				// toggled, then shows all its text with an up arrow; at 350 characters or fewer no
				// arrow is drawn.
				isHasMore = info.content.length() > HAHA_ITEM_CONTENT_CHARACTER_NUMBERS;				
				if (isHasMore) {
					if (info.isShowMore) {
						item.mContent.setText(info.content);
						item.mShowMore
								.setBackgroundResource(R.drawable.ic_arrow_up);
					} else {
						String temp = info.content.substring(0,
								HAHA_ITEM_CONTENT_CHARACTER_NUMBERS);
						item.mContent.setText(temp);
						item.mShowMore
								.setBackgroundResource(R.drawable.ic_arrow_down);
					}
				} else {
					item.mContent.setText(info.content);		
					item.mShowMore.setBackgroundDrawable(null);
				}
				
				item.mBottom_bar.setBackgroundResource(R.drawable.list_haha_item_bottom_bg);
				
				// Falls back to the default icon when the URL has no entry yet or maps to null.
				if (mDrawableMap.containsKey(info.userIconUrl) && mDrawableMap.get(info.userIconUrl) != null) {
					item.mUserIcon.setImageDrawable(mDrawableMap
							.get(info.userIconUrl));
				} else {
					item.mUserIcon.setImageDrawable(mDefaultUserIcon);
				}
			}

			return item;
		}

		public void putDrawable(String key, Drawable dw) {
			mDrawableMap.put(key, dw);
		}
	}
	
	/**
	 * Downloads one page of the XML feed, builds HahaItemInfo entries and reports them through the
	 * outer view's callbacks. mIsCancle is set by tryCancel and checked after the request returns
	 * and after each parsed item, so a cancelled load stops posting items.
	 */
	private class XmlAsyncLoader extends MxAsyncTaskRequest {
		public static final int HAHA_ASYNC_TASK_ID = 1;
		private HttpGet mGet;
		private HttpClient mHttp;
		private boolean mIsCancle = false;
		
		private String mUrl;		

		public XmlAsyncLoader(String url) throws MalformedURLException {			
			// This task id is the same value stopLoading passes to tryCancelTask, which is how a
			// running load is cancelled.
			super(8388630);			
			mUrl = url;	
			mIgnoreIfExist = false;
		}

		@Override
		protected void doTaskInBackground() {	
			// Only plain http URLs are fetched; anything else returns before the try block, so no
			// error, progress or finish notification is sent.
			if (!mUrl.toLowerCase().startsWith("http://")) {
				return;
			}
			mGet = initHttpGet(mUrl);
			mHttp = initHttp();
			HttpEntity entity = null;
			try {			
				HttpResponse response = mHttp.execute(mGet);
				
				if(mIsCancle){
					return;
				}
				
				if(response != null){
					// Any status other than 200 is reported as a network error, which also steps
					// the page counter back.
					if (response.getStatusLine().getStatusCode() != 200) {
						onResponseError(getResources().getString(R.string.network_error));					
						return;
					}
					
					// Progress is 20 when the request starts, 70 once the response is in, then
					// runs from 80 to 100 across the parsed items.
					notifyUpdateProgress(70);
					entity = response.getEntity();
					Document doc = getDocumet(entity);				
					NodeList appList = doc.getDocumentElement().getElementsByTagName(Item_ELEMENT_NAME);			
					int len = appList.getLength();
					if(len > 0){
						HashSet<String> userIconUrlSet = new HashSet<String>();
						
						for(int i = 0 ; i < len ; i++){
							Element item = (Element) appList.item(i);
							final int TYPE_NODE_CHECK = Node.ELEMENT_NODE;
							if(item.getNodeType() == TYPE_NODE_CHECK){
								final HahaItemInfo info = createHahaItemInfo(item);	
								if(mIsCancle){
									return;
								}
								
								if(info != null){
									// Progress for item i of len is (i+1)*20/len+80 in integer
									// math; with 10 items the first gives 82 and the last 100.
									onFoundItem(info, (i+1) * 20 / len + 80);
									
									//collect all the userIcons to load
									if(info.userIconUrl != null && !"".equals(info.userIconUrl)){										
										// Only avatars not already in the adapter map are queued,
										// and the HashSet drops duplicates among entries of the
										// same page.
										if(!mAdapter.containsKey(info.userIconUrl)){
											userIconUrlSet.add(info.userIconUrl);
										}
									}					
								}
							}								
						}
						
						notifyLoadFinish();	
						// Images are fetched only after every entry has been posted, so text
						// appears first and avatars fill in as each one downloads.
						notifyLoadImages(userIconUrlSet);
					} else {
						// A response with no item elements counts as an empty page: the page
						// counter steps back and a toast is shown.
						onFoundNoItems();
					}
				}				
			} catch (IOException e) {
				onResponseError(getResources().getString(R.string.network_unavailable));
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				// Parse failures only step the page counter back, with no message to the user.
				resetCurrentPNumber();
				e.printStackTrace();
			} finally{
				// The finally block runs for every outcome after the http check, signalling load
				// finish and releasing the response body.
				notifyLoadFinish();	
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Reads the whole body into memory, decompressing it when the Content-Encoding header
		 * contains "gzip" in any letter case, then parses it with UTF-8 passed as the input
		 * encoding. The pull parser is advanced to the first start tag, or to the end of an empty
		 * document, before XmlHandlerBase builds the DOM from it.
		 */
		private Document getDocumet(HttpEntity entity) throws IOException, XmlPullParserException {
			byte[] rawData = null;
			
			Header encodingHeader = entity.getContentEncoding();		
			if(encodingHeader != null){
				final String contentEnc = encodingHeader.getValue();
				if(contentEnc != null && contentEnc.toLowerCase().indexOf("gzip") >= 0) {
					rawData = MxHttpClient.unzipData(EntityUtils.toByteArray(entity));
				} else {
					rawData = EntityUtils.toByteArray(entity);
				}
			} else {
				rawData = EntityUtils.toByteArray(entity);
			}
						
			XmlPullParser xmlpull = Xml.newPullParser();
			xmlpull.setInput(new ByteArrayInputStream(rawData), "utf-8");
			int type = xmlpull.getEventType();
			while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT){
				type = xmlpull.next();
			}
			
			Document doc = XmlHandlerBase.buildDocument(xmlpull);
		
			return doc;
		}

		private HttpClient initHttp() {
			HttpClient client = new MxHttpClient().getMxHttpClient();
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_DELAY);
			client.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
			
			return client;
		}

		private HttpGet initHttpGet(String mUrl) {
			HttpGet get = new HttpGet(mUrl);
			initHeader(get);
			
			return get;
		}
		
		/**
		 * Builds one entry from an item element: id and pub_date come from attributes, content and
		 * publisher from child elements. Newlines are removed from the content text. Returns null
		 * when the content element has no child node, and the caller then skips that item; a
		 * missing publisher element leaves publisher and userIconUrl null.
		 */
		private HahaItemInfo createHahaItemInfo(Element item){
			HahaItemInfo info = new HahaItemInfo();
			info.id = Long.parseLong(item.getAttribute("id"));						
			String date = item.getAttribute("pub_date");			
			// The raw pub_date string is converted by AppUtils.getLocalTime for display.
			info.date = AppUtils.getLocalTime(getContext(), date);
			
			NodeList sublist = item.getChildNodes();
			int leng = sublist.getLength();
			for(int y = 0 ; y < leng; y++){
				Node subNode = sublist.item(y);				
				final int TYPE_NODE_CHECK = Node.ELEMENT_NODE;
				if(subNode.getNodeType() == TYPE_NODE_CHECK){
					String name = subNode.getNodeName();
					if("content".equals(name)){
						Node tmpNode = subNode.getFirstChild();
						if(tmpNode == null){			
							return null;
						}
						info.content = (tmpNode).getNodeValue().replace("\n", "");
					} else if("publisher".equals(name)){
						Element publiserElment = (Element) subNode;
						String userName = publiserElment.getAttribute("name");
						String iconUrl = publiserElment.getAttribute("icon");
						info.publisher = userName;
						info.userIconUrl = iconUrl;						
					}
				}
			}
			
			return info;
		}

		@Override
		public boolean tryCancel() {
			mGet.abort();
			mIsCancle = true;
			mHttp.getConnectionManager().shutdown();
			notifyLoadFinish();
			return true;
		}

		private void initHeader(HttpGet method) {
			method.setHeader("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			method.setHeader(
					"User-Agent",
					"Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.3) Gecko/2008101315 Ubuntu/8.10 (intrepid) Firefox/3.0.3");
			method.setHeader("Accept-Charset",
					"ISO-8859-1,utf-8;q=0.7,*;q=0.7");
			// Advertises gzip support, which getDocumet handles by unzipping when the response
			// declares gzip.
			method.addHeader("Accept-Encoding", "gzip,deflate");
		}
	}

	/**
	 * ListView that opens the context menu on long press and forwards both context-menu callbacks
	 * to an optional delegate, returning false from menu creation when none is set.
	 */
	public class HahaListView extends ListView implements MxContextMenuListener {		
		private MxContextMenuListener mDelegateListener;
		
		public void setMxContextMenuListener(MxContextMenuListener listener){
			mDelegateListener = listener;
		}

		public HahaListView(Context context) {
			super(context);
			init();
		}

		public HahaListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public HahaListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		private void init() {
			// A zero cache color hint lets the list's own background show through while scrolling.
			setCacheColorHint(0);
			setDividerHeight(0);
			
			setLongClickable(true);
			setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showContextMenu();
					return true;
				}
			});
		}

		@Override
		public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			if(mDelegateListener != null){
				return mDelegateListener.onCreateMxContextMenu(menu, v, menuInfo);
			} else {
				return false;
			}
		}

		@Override
		public void onMxMenuItemClick(MxMenuItem item, ContextMenuInfo menuInfo) {
			if(mDelegateListener != null){
				mDelegateListener.onMxMenuItemClick(item, menuInfo);
			}			
		}
		
		/**
		 * Decodes a bitmap resource and tiles it across the list background in both directions,
		 * with dithering.
		 */
		public void setBackground(Resources res, int id) {
			Bitmap bitmap = BitmapFactory.decodeResource(res, id);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bd.setDither(true);
			setBackgroundDrawable(bd);
		}
	}
		
	private HahaAdapter mAdapter;
	private HahaListView mListView;
	
	@Override
	public void reload() {
		mCurrentPage = FIRST_PAGE;
		mHandler.removeMessages(MSGID);
		mAdapter.clear();
		requestData(FIRST_PAGE, TYPE_BEST_HA, DEFAULT_PAGE_SIZE);
	}

	@Override
	protected void doLoadUrl(String url) {		
		// The url argument is not used; the tab title is reported and the first page is requested.
		Log.i(TAG, "doLoadUrl is wokring");
		getClientViewListener().onReceivedTitle(this, getTitle(), false);
		requestData(FIRST_PAGE, TYPE_BEST_HA, DEFAULT_PAGE_SIZE);
	}

	@Override
	protected void onLoadFinish() {		
		updateFooterView(getResources().getString(R.string.haha_more_content), true);
	}

	/**
	 * Each call marks the load started at 20 percent, disables the footer and queues a new
	 * XmlAsyncLoader for the URL built from pn, type and pagesize, e.g. pn=2, type=1, pagesize=10
	 * for the second page of the default list.
	 */
	private void requestData(int pn, int type, int pagesize){
		notifyLoadStart();
		notifyUpdateProgress(20);
		
		updateFooterView(getResources().getString(R.string.haha_getting_more), false);
		try {
			StringBuilder requestUrl = new StringBuilder();
			requestUrl.append("http://www.haha.mx/mobile_api.php?pn=").append(pn).append("&type=").append(type).append("&pagesize=").append(pagesize);
			XmlAsyncLoader loader = new XmlAsyncLoader(requestUrl.toString());
			mTaskManager.executeTask(loader);
					
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from the loader's background task, so the toast is posted to the UI thread.
	 */
	private void onFoundNoItems(){
		resetCurrentPNumber();
		Runnable notifyUi = new Runnable() {
			@Override
			public void run() {				
				showToastMessage(getResources().getString(R.string.haha_no_items));
			}
		};
		
		getActivity().runOnUiThread(notifyUi);
	}
	
	/**
	 * Progress is reported from the caller's thread, but the entry is appended on the UI thread
	 * through runOnUiThread, so the adapter's list changes only there.
	 */
	private void onFoundItem(final HahaItemInfo info, int progress){
		notifyUpdateProgress(progress);
		Runnable notifyUi = new Runnable() {			
			@Override
			public void run() {
				mAdapter.addItem(info);				
			}
		};
		getActivity().runOnUiThread(notifyUi);
	}

	@Override
	public String getTitle() {
		Log.i(TAG, "getTitle is wokring");
		return getActivity().getResources().getString(R.string.haha_tab_name);
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mCurrentPage++;
			requestData(mCurrentPage, TYPE_BEST_HA, DEFAULT_PAGE_SIZE);
		}
	};
	
	@Override
	public void stopLoading() {
		super.stopLoading();
		// Cancels the loader by its task id, and the page counter steps back so the next footer
		// click requests the same page again.
		mTaskManager.tryCancelTask(8388630, true);
		resetCurrentPNumber();
		
		updateFooterView(getResources().getString(R.string.haha_more_content), true);
	}

	@Override
	public boolean canScrollDown() {
		// True once the header row has scrolled out, that is, whenever the first visible position
		// is past 0.
		return mListView.getFirstVisiblePosition() > 0;
	}
	
	/*
	 * if a request task has been canceled, or the new request failed to data fetch
	 * we should reset current page to current page - 1, then the next request page will be the same as the fail one.
	 * For example, the current Page is 3 and request page 3 got a fail result, we should reset the current page to page 2, 
	 * then the next request will be page 3 if the user click again;
	 */
	public void resetCurrentPNumber(){		
		// On the first page the counter drops to 0 rather than staying at 1, so the next footer
		// click increments it back to 1 and repeats the first page.
		if(mCurrentPage <= FIRST_PAGE) {
			mCurrentPage = 0;
		} else {
			mCurrentPage--;
		}
	}
		
	private ViewGroup mFooterView;
	
	public void onResponseError(final String message){
		// The page counter steps back for every error, but the message is shown only while this
		// view is active; the toast is posted to the UI thread because errors arrive from the
		// loader's task.
		resetCurrentPNumber();
		if(isActive()){
			Runnable onResponseError = new Runnable() {			
				@Override
				public void run() {
					showToastMessage(message);
				}
			};
			
			getActivity().runOnUiThread(onResponseError);
		}
	}
}
