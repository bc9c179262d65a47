package com.mx.garralia.app.gfan;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.xmlhandler.XmlWriter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.w3c.dom.Element;

public class GfanHelper {
	private static final String TAG = "GfanHelper";
	private static final String REQUEST_XML_ROOT_NAME = "request";
	public static final String URL_GET_CATEGORY = "http://api.gfan.com/market/api/getCategory";
	public static final String URL_GET_PRODUCTS = "http://api.gfan.com/market/api/getProducts";
	public static final String URL_GET_SEARCH_RESULT = "http://api.gfan.com/market/api/search";
	public static final String URL_GET_PRDOUCT_DETAIL = "http://api.gfan.com/market/api/getProductDetail";
	public static final String URL_GET_DWONLOAD_URL = "http://api.gfan.com/market/api/getDownloadUrl";
	public static final String URL_GET_TOPIC = "http://api.gfan.com/market/api/getTopic";
	public static final String URL_GET_RECOMMEND_PRODUCTS = "http://api.gfan.com/market/api/getRecommendProducts";
	/**
	 * Group values; app, game, ebook and topic are the ones the builders below branch on.
	 */
	public final static String PARAMETER_VALUE_APP = "app";
	public final static String PARAMETER_VALUE_GAME = "game";
	public final static String PARAMETER_VALUE_HOME = "home";
	public final static String PARAMETER_VALUE_SEARCH = "search";
	public final static String PARAMETER_VALUE_TOPIC = "topic";
	public final static String PARAMETER_VALUE_PRODUCTS = "products";
	public final static String PARAMETER_VALUE_EBOOK = "ebook";
	public final static String PARAMETER_VALUE_RECOMMEND_PORDUCTS = "recommendProducts";
	/**
	 * Link keys; makeLoadUrl reads only target, group, groupid, pid, source_type, title and
	 * keyword.
	 */
	public final static String PARAMETER_KEY_GROUP_ID = "groupid";
	public final static String PARAMETER_KEY_ACTION = "action";
	public final static String PARAMETER_KEY_TITLE = "title";
	public final static String PARAMETER_KEY_PRODUCT_ID = "pid";
	public final static String PARAMETER_KEY_SOURCE_TYPE = "source_type";
	public final static String PARAMETER_KEY_KEYWORD = "keyword";
	public final static String PARAMETER_KEY_START_POSITION = "startPosition";
	public final static String PARAMETER_KEY_TARGET = "target";
	public final static String PARAMETER_KEY_GROUP = "group";
	public final static String PARAMETER_KEY_ID = "id";
	public final static String PARAMETER_KEY_ORDERBY = "orderby";
	/**
	 * Values meant for the orderby argument of getProductsRequestArgs.
	 */
	public final static String PARAMETER_ORDER_VALUE_DOWNLOAD_DESC = "1";
	public final static String PARAMETER_ORDERY_VALUE_TIME_DESC = "2";
	
	private static GfanHelper mGfanHelper;
	private Activity mActivity;
	/**
	 * Cached by init from the first Activity: the resolution is sent as screen_size, and the
	 * density picks which screenshot attributes are read.
	 */
	private String mScrrenSize;
	private float mDentisy;
	
	/**
	 * Creates the instance on the first call; builders and parsers on it need setUp to have
	 * supplied an Activity first.
	 */
	public static GfanHelper getInstance() {
		if(mGfanHelper == null) {
			mGfanHelper = new GfanHelper();
		}
		return mGfanHelper;
	}
	
	private GfanHelper() {
		
	}
	
	/**
	 * Only the first call that finds no stored Activity stores it and caches the screen values;
	 * later calls change nothing.
	 */
	public void setUp(Activity activity) {
		if(mActivity == null) {
			mActivity = activity;
			init();
		}
	}

	private void init() {
		mScrrenSize = AppUtils.getScreenResolution(mActivity);
		mDentisy = AppUtils.getDentisy(mActivity);
	}

	/**
	 * The app, game and ebook groups hit the category endpoint with a matching category_cord and
	 * are flagged as category lists; topic hits the topic endpoint and sends no category_cord. Any
	 * other group leaves url and title null while content is still built. mArgs stays null here,
	 * so changeValue does nothing on the result.
	 */
	public RequsetArgs getGroupRequsetArgs(String group, boolean isMatch) {
		RequsetArgs args = new RequsetArgs();
		args.xmlRootName = REQUEST_XML_ROOT_NAME;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("platform", String.valueOf(MxBrowserProperties.SDK_VER));
		map.put("screen_size", mScrrenSize);
		// match_type is "0" when isMatch is true and "1" otherwise; the other builders use the
		// same mapping.
		map.put("match_type", isMatch ? "0" : "1");
		if(group.equals(PARAMETER_VALUE_APP)) {
			map.put("category_cord", "app");
			args.url = URL_GET_CATEGORY;
			args.title = mActivity.getString(R.string.gfan_app);
			args.isCategory = true;
		} else if(group.equals(PARAMETER_VALUE_GAME)) {
			map.put("category_cord", "game");
			args.url = URL_GET_CATEGORY;
			args.title = mActivity.getString(R.string.gfan_game);
			args.isCategory = true;
		} else if(group.equals(PARAMETER_VALUE_TOPIC)) {
			args.url = URL_GET_TOPIC;
			args.title = mActivity.getString(R.string.gfan_topic);
			args.isCategory = false;
		} else if(group.equals(PARAMETER_VALUE_EBOOK)) {
			map.put("category_cord", "ebook");
			args.url = URL_GET_CATEGORY;
			args.title = mActivity.getString(R.string.gfan_ebook);
			args.isCategory = true;
		}
		
		args.content = XmlWriter.buildXml(args.xmlRootName, map);
		return args;
	}

	/**
	 * Starts from the shared base map and keeps it in mArgs, so changeValue can later alter a
	 * value such as start_position and rebuild the body.
	 */
	public RequsetArgs getSearchRequestArgs(String startPosition, String keyword, boolean isMatch) {
		RequsetArgs args = new RequsetArgs();
		args.url = URL_GET_SEARCH_RESULT;
		HashMap<String, String> map = getBasicXmlArgs();
		map.put("start_position", startPosition);
		map.put("keyword", keyword);
		map.put("match_type", isMatch ? "0" : "1");
		args.mArgs = map;
		args.title = keyword;
		args.xmlRootName = REQUEST_XML_ROOT_NAME;
		args.content = XmlWriter.buildXml(args.xmlRootName, map);
		return args;
	}

	/**
	 * Sends only the product id and source type; the title comes from the product name.
	 */
	public RequsetArgs getProdDetaRequestArgs (ProductInfo info) {
		RequsetArgs args = new RequsetArgs();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("p_id", info.p_id);
		map.put("source_type", info.source_type);
		args.mArgs = map;
		args.url = URL_GET_PRDOUCT_DETAIL;
		args.title = info.name;
		args.xmlRootName = REQUEST_XML_ROOT_NAME;
		args.content = XmlWriter.buildXml(args.xmlRootName, args.mArgs);
		return args;
	}

	/**
	 * Same body as the detail request but aimed at the download-URL endpoint, with no title.
	 */
	public RequsetArgs getDownloadUrl(ProductInfo item) {
		RequsetArgs args = new RequsetArgs();
		args.xmlRootName = REQUEST_XML_ROOT_NAME;
		args.url = URL_GET_DWONLOAD_URL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("p_id", item.p_id);
		map.put("source_type", item.source_type);
		args.mArgs = map;
		args.content = XmlWriter.buildXml(args.xmlRootName, map);
		return args;
	}


	/**
	 * The app, game and ebook groups query products by category_id with the given orderby; topic
	 * queries recommended products, sending the group item's id as type and no orderby. Any other
	 * group leaves url null.
	 */
	public RequsetArgs getProductsRequestArgs(String startPosition, GroupItemInfo info, String orderby, String group, boolean isMatch) {
		RequsetArgs args = new RequsetArgs();
		args.xmlRootName = REQUEST_XML_ROOT_NAME;
		HashMap<String, String> map = getBasicXmlArgs();
		map.put("start_position", startPosition);
		map.put("match_type", isMatch ? "0" : "1");
		if(group.equals(PARAMETER_VALUE_APP) || group.equals(PARAMETER_VALUE_GAME) || group.equals(PARAMETER_VALUE_EBOOK)) {
			args.url = URL_GET_PRODUCTS;
			map.put("category_id", info.id);
			map.put("orderby", orderby);
		} else if(group.equals(PARAMETER_VALUE_TOPIC)) {
			map.put("type", info.id);
			args.url = URL_GET_RECOMMEND_PRODUCTS;
		}
		args.mArgs = map;
		args.title = info.name;
		args.content = XmlWriter.buildXml(REQUEST_XML_ROOT_NAME, map);
		return args;
	}

	/**
	 * Fields shared by the paged requests: size "30", the SDK version as platform, and the cached
	 * resolution, which is null if setUp has not run.
	 */
	private HashMap<String, String> getBasicXmlArgs() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("size", "30");
		map.put("platform", String.valueOf(MxBrowserProperties.SDK_VER));
		map.put("screen_size", mScrrenSize);
		return map;
	}

	/**
	 * Category elements carry category_name and category_id; other elements carry name, id and
	 * icon_url. DOM getAttribute returns an empty string for a missing attribute, so absent fields
	 * become "" rather than null.
	 */
	public GroupItemInfo findGroupItem(Element item, boolean isCategory) {
		GroupItemInfo info = new GroupItemInfo();
		if(isCategory) {
			info.name = item.getAttribute("category_name");
			info.id = item.getAttribute("category_id");
		} else {
			info.name = item.getAttribute("name");
			info.id = item.getAttribute("id");
			info.iconUrl = item.getAttribute("icon_url");
		}
		return info;
	}

	public ProductInfo findProduct(Element item) {
		ProductInfo info = new ProductInfo();
		init(item, info);
		return info;
	}

	/**
	 * Fills the common product fields first, then the detail fields, the screenshots chosen by
	 * density and the permissions parsed from uses_permission.
	 */
	public ProductDetailInfo findProductDetail(Element item) {
		ProductDetailInfo info = new ProductDetailInfo();
		init(item, info);
		info.long_description = item.getAttribute("long_description");
		info.version_code = item.getAttribute("version_code");
		info.packagename = item.getAttribute("packagename");
		info.comments_count = item.getAttribute("comments_count");
		info.download_count = item.getAttribute("download_count");
		info.publish_time = item.getAttribute("publish_time");
		info.version_name = item.getAttribute("version_name");
		// Density above 1.0 reads screenshot_1 to screenshot_5, while 1.0 or below reads
		// ldpi_screenshot_1 to ldpi_screenshot_5; a density of 1.5, for example, takes the first
		// set.
		if(mDentisy > 1.0f) {
			addScreenShotToSet(item, info, "screenshot_");
		} else {
			addScreenShotToSet(item, info, "ldpi_screenshot_");
		}
		String permissinos = item.getAttribute("uses_permission");
		extractPermissions(permissinos, info);
		return info;
	}

	/**
	 * Splits the comma-separated names and looks each one up through the package manager. A
	 * permission that has a group contributes its group name, not its own, so several grouped
	 * permissions can collapse into one entry. Ungrouped ones go to the dangerous or normal set by
	 * protection level, and any other level is dropped. Names the device does not know are logged
	 * and skipped. The three new sets replace whatever the info object held.
	 */
	private void extractPermissions(String permissinos, ProductDetailInfo info) {
		HashSet<String> groupPerSet = new HashSet<String>();
		HashSet<String> normalPerSet = new HashSet<String>();
		HashSet<String> dangerPerSet = new HashSet<String>();
		PermissionInfo pInfo;
		String[] tmpArrays = permissinos.split(",");
		PackageManager pm = mActivity.getPackageManager();
		for (String str : tmpArrays) {
			try {
				Log.i("permission", str);
				pInfo = pm.getPermissionInfo(str, PackageManager.GET_META_DATA);
				if(pInfo.group != null ) {
					groupPerSet.add(pInfo.group);
				} else {
					switch(pInfo.protectionLevel) {
					case PermissionInfo.PROTECTION_DANGEROUS:
						Log.i(TAG, "the permission is: " + pInfo.labelRes);
						dangerPerSet.add(pInfo.name);
						break;
					case PermissionInfo.PROTECTION_NORMAL:
						normalPerSet.add(pInfo.name);
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		info.mGroupSet = groupPerSet;
		info.mNormalSet = normalPerSet;
		info.mDangerSet = dangerPerSet;
	}

	/**
	 * Checks the five attributes prefix+1 to prefix+5 and adds each non-empty value; because the
	 * target is a set, a repeated URL is kept once.
	 */
	private void addScreenShotToSet(Element item, ProductDetailInfo info, String flag) {
		String screenshot;
		for(int i = 1; i <= 5; i ++) {
			screenshot = item.getAttribute(flag + i);
			if(isScreenShotExit(screenshot)) {
				info.screenShotSet.add(screenshot);
			}
		}
	}

	/**
	 * Copies the attributes common to list and detail responses; special_flag is not read here.
	 */
	private void init(Element item, ProductInfo info) {
		info.p_id = item.getAttribute("p_id");
		info.product_type = item.getAttribute("product_type");
		info.name = item.getAttribute("name");
		info.price = item.getAttribute("price");
		info.pay_category = item.getAttribute("pay_category");
		info.rating = item.getAttribute("rating");
		info.icon_url = item.getAttribute("icon_url");
		info.short_description = item.getAttribute("short_description");
		info.app_size = item.getAttribute("app_size");
		info.source_type = item.getAttribute("source_type");
		info.author_name = item.getAttribute("author_name");
		String count = item.getAttribute("ratings_count");
		// A missing ratings_count attribute comes back as "" and is stored as "0", the same
		// default the field starts with.
		if(count != null && !"".equals(count)) {
			info.ratings_count = count;
		} else {
			info.ratings_count = "0";
		}
		Log.i(TAG, "p_id: " + info.p_id + "  name: " + info.name + "  product_type: " + info.product_type);
	}

	private boolean isScreenShotExit(String screenshot) {
		if(screenshot != null && !"".equals(screenshot)) 
			return true;
		
		return false;
	}
	
	/**
	 * The three permission sets stay null until extractPermissions runs, while screenShotSet
	 * starts empty and only grows.
	 */
	public static class ProductDetailInfo extends ProductInfo {
		public String long_description;
		public String version_code;
		public String packagename;
		public String comments_count;
		public String download_count;
		public String publish_time;
		public String version_name;
		public HashSet<String> screenShotSet = new HashSet<String>();
		public Set<String> mGroupSet;
		public Set<String> mNormalSet;
		public Set<String> mDangerSet;
	}
	
	public static class ProductInfo {
		public String p_id;
		public String product_type;
		public String name;
		public String price;
		public String pay_category;
		public String rating;
		public String icon_url;
		public String short_description;
		public String app_size;
		public String source_type;
		public String special_flag;
		public String ratings_count = "0";
		public String author_name;
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object o) {
			if(o == null) {
				return false;
			}
			ProductInfo item = (ProductInfo)o;
			if(item.p_id == null || "".equals(item.p_id)) {
				return false;
			}
			if(item.p_id.equals(this.p_id)) {
				return true;
			} else {
				return false;
			}
		}
		
	}

	public static class GroupItemInfo {
		public String name;
		public String id;
		public String iconUrl;
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object o) {
			if(o == null) {
				return false;
			}
			GroupItemInfo item = (GroupItemInfo)o;
			if(item.id == null || "".equals(item.id)) {
				return false;
			}
			if(item.id.equals(this.id)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Carries one request: the endpoint url, the XML body in content and, for builders that keep
	 * it, the source map in mArgs; the builders here do not fill flag, sourceType or loadUrl.
	 */
	public static class RequsetArgs {
		public String url;
		public String content;
		public HashMap<String, String> mArgs;
		public String xmlRootName;
		public boolean isCategory;
		public String title;
		public int flag;
		public String sourceType;
		public String loadUrl;
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return content;
		}

		/**
		 * Updates one parameter and regenerates content from the whole map, using the request root
		 * name if none is set; it does nothing when mArgs is null, as for group requests.
		 */
		public void changeValue(String key, String value) {
			if(mArgs != null) {
				mArgs.put(key, value);
				if(xmlRootName == null || "".equals(xmlRootName)) {
					xmlRootName = REQUEST_XML_ROOT_NAME;
				}
				content = XmlWriter.buildXml(xmlRootName, mArgs);
			}
		}
	}

	public String makeLoadUrl(Hashtable<String, String> table) {
		StringBuilder loadUrl = new StringBuilder("mx://market?");
		ArrayList<String> list = new ArrayList<String>();
		if(table.containsKey(PARAMETER_KEY_TARGET)) {
			list.add(PARAMETER_KEY_TARGET);
		}
		if(table.containsKey(PARAMETER_KEY_GROUP)) {
			list.add(PARAMETER_KEY_GROUP);
		}
		if(table.containsKey(PARAMETER_KEY_GROUP_ID)) {
			list.add(PARAMETER_KEY_GROUP_ID);
		}
		if(table.containsKey(PARAMETER_KEY_PRODUCT_ID)) {
			list.add(PARAMETER_KEY_PRODUCT_ID);
		}
		if(table.containsKey(PARAMETER_KEY_SOURCE_TYPE)) {
			list.add(PARAMETER_KEY_SOURCE_TYPE);
		}
		if(table.containsKey(PARAMETER_KEY_TITLE)) {
			list.add(PARAMETER_KEY_TITLE);
		}
		if(table.containsKey(PARAMETER_KEY_KEYWORD)) {
			list.add(PARAMETER_KEY_KEYWORD);
		}
		
		for (String key : list) {
			loadUrl.append(key).append("=").append(table.get(key)).append("&");
		}
		
		// Cuts the string at the last &, which removes the separator that the loop adds after the
		// final pair.
		return loadUrl.substring(0, loadUrl.lastIndexOf("&"));
	}
}
