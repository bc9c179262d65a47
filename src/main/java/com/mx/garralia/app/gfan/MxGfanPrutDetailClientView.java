/*
 * Shows the detail page of one store product. When the message queue next goes idle, it requests
 * the product XML, and the DocumentHandler passes the parsed document to notifyReceiveContent. A
 * "product" reply fills mInfo and sets the text, rating and permission rows on the UI thread, then
 * loads the icon and screenshots into the gallery adapter. The download button sends a second
 * request built from mInfo, and its "download_info" reply starts a download of the returned URL.
 * mInfo is shared by the reply handler and both click listeners, so the listeners do nothing until
 * a product reply has arrived.
 */
package com.mx.garralia.app.gfan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.download.DownloadUtils;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.DocumentHandler;
import com.mx.braretro.xmlhandler.XmlHandler;
import com.mx.calnovan.StringUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MxGfanPrutDetailClientView extends MxGfanClientViewBase {
	public static final String TAG = "MxGfanPrutDetailClientView";
	private RatingBar mRating_bar;
	private Button mDownload_btn;
	private ImageView mIcon_img;
	private TextView mName_tView, mAuther_tView;
	private TextView mDownloadCounts_tView;
	private TextView mPrice_tView;
	private TextView mSize_tView;
	private TextView mVersion_tView;
	private TextView mDes_tView;
	private Gallery mScreenShots_gal;
	private TextView mRatingCount_tView;
	private ImageAdapter mAdapter;
	/**
	 * Created in setupXMlHandler before any request is sent, and handed to every XmlRequestGfan as
	 * the callback for its parsed reply.
	 */
	private XmlHandler mXmlHandler = null;
	private LinearLayout mNormalPermissions_ll;
	private LinearLayout mDangerousPermissions_ll;
	/**
	 * Last parsed product, null until the first "product" reply; it also gives the file name for
	 * downloads.
	 */
	private GfanHelper.ProductDetailInfo mInfo;
	private ImageView mShowMore_img;
	/**
	 * True while the long description is shown; it starts false, matching the down arrow set in
	 * setupUI.
	 */
	private boolean mIsShowMore;
	
	/**
	 * Order matters: requestData needs mXmlHandler, and replies write into the views, so both must
	 * exist before the idle handler can fire.
	 */
	public MxGfanPrutDetailClientView(MxActivity<?> activity, BrowserTabCallback listener, GfanHelper.RequsetArgs initArgs) {
		super(activity, listener, initArgs);
		setupXMlHandler();
		setupUI(activity);
		addIdleHandler();
	}

	/**
	 * Returning false from queueIdle removes the handler, so the first request is sent exactly
	 * once; with null mRequestArgs nothing is requested.
	 */
	private void addIdleHandler(){
		// myQueue is Looper's static method and returns the calling thread's queue, whatever
		// looper instance it is called through.
		MessageQueue msgQueue = getActivity().getMainLooper().myQueue();
		msgQueue.addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if(mRequestArgs != null) 
					requestData(mRequestArgs, true);
				return false;
			}
		});
	}
	private void setupUI(MxActivity<?> activity){
		View contentView = View.inflate(getContext(), R.layout.gfan_product_detail, null);
		AppUtils.setTileBackground(getResources(), R.drawable.bg, contentView);
		setContentView(contentView);
		
		mIcon_img = (ImageView)findViewById(R.id.app_icon);
		mName_tView = (TextView)findViewById(R.id.app_name);
		mRating_bar = (RatingBar)findViewById(R.id.app_rating);
		mRatingCount_tView = (TextView)findViewById(R.id.app_ratingCount);
		mAuther_tView = (TextView)findViewById(R.id.app_auther);
		mPrice_tView = (TextView)findViewById(R.id.app_price);
		mShowMore_img = (ImageView)findViewById(R.id.showmore);
		mShowMore_img.setImageResource(R.drawable.ic_arrow_down);
		mDes_tView = (TextView)findViewById(R.id.app_des);
		// Each click swaps between short and long text and flips the arrow; while mInfo is null
		// the flag is left alone, so it stays in step with the text.
		mDes_tView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsShowMore){
					if(mInfo != null){
						mIsShowMore = !mIsShowMore;
						mDes_tView.setText(mInfo.short_description);
						mShowMore_img.setImageResource(R.drawable.ic_arrow_down);
					}
				}else{
					if(mInfo != null){
						mIsShowMore = !mIsShowMore;
						mDes_tView.setText(mInfo.long_description);
						mShowMore_img.setImageResource(R.drawable.ic_arrow_up);
					}
				}
				
			}
		});
		mDownloadCounts_tView = (TextView)findViewById(R.id.app_download_count);
		mSize_tView = (TextView)findViewById(R.id.app_size);
		mVersion_tView = (TextView)findViewById(R.id.app_version_code);
		mScreenShots_gal = (Gallery)findViewById(R.id.app_screenShots);
		mAdapter = new ImageAdapter(getContext());
		mScreenShots_gal.setAdapter(mAdapter);
		mNormalPermissions_ll = (LinearLayout)findViewById(R.id.app_normal_permisions);
		mDangerousPermissions_ll = (LinearLayout)findViewById(R.id.app_dangerous_permisions);
		mDownload_btn = (Button)findViewById(R.id.app_download);
		// Passes false to requestData so no load progress is shown; the reply comes back through
		// notifyReceiveContent as a "download_info" element.
		mDownload_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mInfo != null){
					showToastMessage(getString(R.string.gfan_app_download_toast));
					GfanHelper.RequsetArgs info = mStore.getDownloadUrl(mInfo);
					requestData(info, false);				
				}
			}
		});
	}
	private void setupXMlHandler(){
		mXmlHandler = new DocumentHandler() {
			
			@Override
			public void handDocument(Document document) {
				notifyReceiveContent(document);
			}
		};
	}
	
	/**
	 * Only the root's first child is checked; any other node name, a text node included, matches
	 * neither branch, so nothing is shown and load finish is not signalled.
	 */
	protected void notifyReceiveContent(Document document) {
		Element root = document.getDocumentElement();
		Node childNode = root.getFirstChild();
		String nodeName = childNode.getNodeName();
		if("product".equals(nodeName)){
			// Progress runs 20 when the request starts and 80 once the product is parsed.
			notifyUpdateProgress(80);
			Element productNode = (Element)childNode;
			GfanHelper.ProductDetailInfo info = mStore.findProductDetail(productNode);
			// Assigned before the UI is filled, so the click listeners can use it as soon as the
			// page is visible.
			mInfo = info;
			notifyLoadFinish();
			onFoundProductDetail(info);
			loadDrawable(info);
		}else if("download_info".equals(nodeName)){
			Element element = (Element)childNode;
			String url = element.getAttribute("url");
			// A URL that fails StringUtils.URL_PATTERN starts no download, but loading is still
			// marked finished below.
			if(StringUtils.URL_PATTERN.matcher(url).matches()){
				final String downloadUrl = url;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Falls back to the current time in milliseconds, e.g. 12345 gives
						// "12345.apk", when no product has been parsed yet.
						String appName = System.currentTimeMillis() + ".apk";
						if(mInfo != null) appName = mInfo.name + ".apk";
						DownloadUtils.onDownloadStart(getActivity(), downloadUrl, 
								XmlRequestGfan.GFAN_USER_AGERNT, null, null, -1, false, appName);
					}
				});		
			}	
			notifyLoadFinish();
		}
	}
	/**
	 * 加载图片
	 * @param info
	 */
	private void loadDrawable(final GfanHelper.ProductDetailInfo info){
		//加载app的图标icon
		loadAppIcon(info);
		//加载app截图
		//如果没有截图则返回
		if(info.screenShotSet.isEmpty()) return ;
		// Screenshots load one after another in the set's iteration order; a null or empty URL
		// ends the whole loop, so later screenshots are not loaded.
		final Iterator<String> it = info.screenShotSet.iterator();
		while (it.hasNext()) {
			final String scURl = it.next();
			if(scURl == null || "".equals(scURl)) return ;
			//通过图片url加载drawable
			final Drawable dw = AppUtils.loadDrawable(scURl); 
			// Each loaded drawable is handed to the UI thread separately, so the gallery grows one
			// image at a time.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "dw :***********************************" +String.valueOf(dw));
					if(dw != null){
						//得到适配器中默认的图片宽高
						int width = (int)getResources().getDimension(R.dimen.gfan_screen_shot_width);
						int height = (int)getResources().getDimension(R.dimen.gfan_screen_shot_height);
						// The size comes from the gallery dimensions; the source bitmap is
						// recycled after resizing and only bm is added to the adapter.
						BitmapDrawable bd = (BitmapDrawable)dw;
						//改变bitmap图片的大小
						Bitmap bm = AppUtils.resizeBitmap(bd.getBitmap(), width, height);
						bd.getBitmap().recycle();
						//添加bitmap到图片数组中
						mAdapter.addBitmap(bm);
					}
				}
			});
		}
	}
	/**
	 * A null or empty icon URL, or a failed load, leaves the icon view as it was.
	 */
	private void loadAppIcon(final GfanHelper.ProductDetailInfo info){
		if(info.icon_url!=null && !"".equals(info.icon_url)){
			final Drawable dw = AppUtils.loadDrawable(info.icon_url);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(dw != null) mIcon_img.setImageDrawable(dw); 
				}
			});
		}
	}
	/**
	 * Fills every detail view from info in one runnable on the UI thread.
	 */
	private void onFoundProductDetail(final GfanHelper.ProductDetailInfo info){
		Runnable notifyUi = new Runnable() {
			
			@Override
			public void run() {
				mName_tView.setText(info.name);
                mAuther_tView.setText(info.author_name);
                // The rating is scaled down by ten, e.g. "45" gives 4.5 stars; a non-numeric value
                // throws NumberFormatException.
                mRating_bar.setRating(Float.parseFloat(info.rating)/10);
                mRatingCount_tView.setText("("+ info.ratings_count+")");
                // Only pay_category "1" shows the free label; any other value shows the charge
                // label.
                mPrice_tView.setText(info.pay_category.equals("1")?getString(R.string.gfan_price_free):getString(R.string.gfan_price_charge));
                mDes_tView.setText(info.short_description);
                mVersion_tView.setText(getString(R.string.gfan_app_version)+"： "+info.version_name);
                mSize_tView.setText(getString(R.string.gfan_app_size)+"： "+getAppSize(info.app_size));
                mDownloadCounts_tView.setText(getString(R.string.gfan_app_download_count)+"： "+ info.download_count);
                // Old rows are cleared so that a reload does not add the permissions twice.
                mNormalPermissions_ll.removeAllViews();
                mDangerousPermissions_ll.removeAllViews();
                // Group and normal permissions both go into the normal list with the success icon,
                // and dangerous ones go into the dangerous list with the failed icon; all three
                // loops share this try, so one unknown permission name stops every row after it.
                try {
					PackageManager pm = getActivity().getPackageManager();
					Set<String> s = info.mGroupSet;
					Iterator<String> it = s.iterator();
					 while (it.hasNext()) {
						 String per = it.next();
						 PermissionItemView per_view = new PermissionItemView(getContext());
						 PermissionGroupInfo perInfo = pm.getPermissionGroupInfo(per, PackageManager.GET_META_DATA);
						 per_view.mPerLable.setText(perInfo.loadLabel(pm));
						 per_view.mperDes.setText(perInfo.loadDescription(pm));
						 per_view.mPerLevelicon.setImageResource(R.drawable.list_down_state_success);
						 mNormalPermissions_ll.addView(per_view);
					 }
					 s = info.mNormalSet;
					 it = s.iterator();
					 while (it.hasNext()) {
						 String per = it.next();
						 PermissionItemView per_view = new PermissionItemView(getContext());
						 PermissionInfo perInfo = pm.getPermissionInfo(per, PackageManager.GET_META_DATA);
						 per_view.mPerLable.setText(perInfo.loadLabel(pm));
						 per_view.mperDes.setText(perInfo.loadDescription(pm));
						 per_view.mPerLevelicon.setImageResource(R.drawable.list_down_state_success);
						 mNormalPermissions_ll.addView(per_view);
					 }
					 s = info.mDangerSet;
					 it = s.iterator();
					 while (it.hasNext()) {
						 String per = it.next();
						 PermissionItemView per_view = new PermissionItemView(getContext());
						 PermissionInfo perInfo = pm.getPermissionInfo(per, PackageManager.GET_META_DATA);
						 per_view.mPerLable.setText(perInfo.loadLabel(pm));
						 per_view.mperDes.setText(perInfo.loadDescription(getActivity().getPackageManager()));
						 per_view.mPerLevelicon.setImageResource(R.drawable.download_state_failed);
						 mDangerousPermissions_ll.addView(per_view);
					 }
				} catch (PackageManager.NameNotFoundException e) {
					
					e.printStackTrace();
				}
                
			}
		};
		getActivity().runOnUiThread(notifyUi);
	}
	/**
	 * Uses decimal units and the default locale's number format: "2048" gives 2.05K, and "2500000"
	 * is at least 1000*1000 so it gives 2.50M.
	 */
	protected String getAppSize(String appSize){
		Float size = Float.parseFloat(appSize);
		if(size < 1000*1000){
			return String.format("%.2f", size/(1000)) + "K";
		}else {
			return String.format("%.2f", size/(1000*1000)) + "M";
		}
	}
	@Override
	protected void doLoadUrl(String url) {

	}
	
	/**
	 * isNotifyLoad is true for page loads, which signal load start and 20% progress, and false for
	 * the download request.
	 */
	private void requestData(GfanHelper.RequsetArgs initArgs, boolean isNotifyLoad){
		if(isNotifyLoad){
			notifyLoadStart();
			notifyUpdateProgress(20);
		}
		try {
			// The reply is parsed and delivered through mXmlHandler to handDocument; if the URL is
			// malformed, the exception is only printed and no task runs.
			MxTaskManager.getInstance().executeTask(new XmlRequestGfan(getActivity(), initArgs.url, initArgs.content, mHandler, mXmlHandler));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reload() {
		// Screenshots are cleared first because loadDrawable only appends to the adapter;
		// permission rows are reset in onFoundProductDetail.
		if(mRequestArgs != null){
			mAdapter.clear();
			requestData(mRequestArgs, true);
		}
	}
	
	/**
	 * Builds a permission row from the history_item layout: the favicon shows the level icon, the
	 * title shows the label, the url line shows the description and the time is hidden.
	 */
	private class PermissionItemView extends RelativeLayout{
		public TextView mPerLable;
		public TextView mperDes;
		public ImageView mPerLevelicon;
		public PermissionItemView(Context context) {
			super(context);
			setupUI();
		}
		private void setupUI(){
			View.inflate(getContext(), R.layout.history_item, this);
			int hight = (int)getResources().getDimension(R.dimen.view_item_height);
			this.setLayoutParams(new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, hight));
			int paddingLeft = (int)getResources().getDimension(R.dimen.paddingLeft);
			int paddingWright = (int)getResources().getDimension(R.dimen.paddingRight);
			setPadding(paddingLeft, 0, paddingWright, 0);
			setGravity(Gravity.CENTER_VERTICAL);
			mPerLevelicon = (ImageView)findViewById(R.id.favicon);
			findViewById(R.id.history_time).setVisibility(View.GONE);
			mPerLable = (TextView)findViewById(R.id.history_title);
			mperDes = (TextView)findViewById(R.id.history_url);
			// Removes ellipsizing so the description wraps onto up to three lines.
			mperDes.setEllipsize(null);
			mperDes.setMaxLines(3);
			
		}
	}
	
	//图片适配器
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Background resource id read from index 0 of the HelloGallery styleable, or 0 when the
		 * theme does not set it.
		 */
		int mGalleryItemBackground;
		private Context mContext;
		/**
		 * Synchronized because bitmaps are added and cleared from posted runnables while the
		 * gallery reads the list.
		 */
		private List<Bitmap> mBitmapList = Collections.synchronizedList(new ArrayList<Bitmap>());

		public ImageAdapter(Context c) {
			mContext = c;
			TypedArray a = getContext().obtainStyledAttributes(R.styleable.HelloGallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			// TypedArray must be recycled once the id has been read.
			a.recycle();
		}

		public int getCount() {
			return mBitmapList.size();
		}

		public Object getItem(int position) {
			return mBitmapList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addBitmap(Bitmap bm) {
			mBitmapList.add(bm);
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call, stretched with FIT_XY to the bitmap already
			// sized in loadDrawable.
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(mBitmapList.get(position));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
		/**
		 * Notifies the gallery so it drops the old screenshots before a reload adds new ones.
		 */
		public void clear(){
			mBitmapList.clear();
			notifyDataSetChanged();
		}
	}
}
