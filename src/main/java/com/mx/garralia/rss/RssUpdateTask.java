/*
 * Fetches RSS feeds for one or more channels, parses their items with an XML pull parser and
 * stores new items in the user database. For each channel, parse downloads the URL through
 * MxHttpClient and parseRSS fills mRssItemList. Items newer than the stored maximum pubDate, or
 * undated and not yet stored by URL, are inserted; the per-channel count goes to RssChannelUpdate
 * and truncateChannelItem is called. The count and channel title are static, so they reflect the
 * latest run of any instance, and a notification may follow when items were added. updateRss
 * decides from network type and the auto-update setting whether to run the task through
 * MxTaskManager.
 */
package com.mx.garralia.rss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.rss.RssChannelUpdate.RssChannelUpd;
import com.mx.garralia.rss.RssDataStructure.RssChannelData;
import com.mx.garralia.rss.RssDataStructure.RssItem;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.garralia.utils.MxHttpClient;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxTaskManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssUpdateTask extends MxAsyncTaskRequest {
	private static String LOG_TAG = RssUpdateTask.class.getSimpleName();
	
	/**
	 * Channels to refresh, each an id and a feed URL; the list constructor adopts the caller's
	 * list rather than copying it.
	 */
	private ArrayList<RssDataStructure.RssChannelData> mChannelData = new ArrayList<RssDataStructure.RssChannelData>();
	/**
	 * Items of the feed being processed; cleared when parsing starts and after each channel, so
	 * items never carry over between channels.
	 */
	private ArrayList<RssDataStructure.RssItem> mRssItemList = new ArrayList<RssDataStructure.RssItem>();
	private Context mContext;
	/**
	 * Text of the first title element in the most recently parsed feed, shared by all instances.
	 */
	private static String mChannelTitle = "";

	/**
	 * While true, showNotification posts nothing; every background run resets it to false, and
	 * setValidateAddRSS is the only other writer.
	 */
	private static boolean mValidateAddRSS = false;
	/**
	 * Total items inserted in the current run across all channels.
	 */
	private static int mUpdateCount = 0;
	private static final String RSS_NOTIFICATION = "rss_notification_show_new";
	
	private enum RssAutoUpdateType{
		Cancel,
		Wifi,
		Auto_Update
	}
	
	/**
	 * Pattern with English weekday and month abbreviations, day, year, 24-hour time and zone;
	 * Locale.US makes those names match regardless of the device language.
	 */
	private SimpleDateFormat mSdfUS = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	/**
	 * Numeric year-month-day with 24-hour time, parsed in the default locale and time zone.
	 */
	private SimpleDateFormat mSdfCN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public RssUpdateTask(Context con, Handler handler, int taskId, RssChannelData channelData) {
		super(handler, taskId);
		mContext = con;
		mChannelData = new ArrayList<RssDataStructure.RssChannelData>();
		mChannelData.add(channelData);
	}
	
	public RssUpdateTask(Context con, Handler handler, int taskId, ArrayList<RssChannelData> channelData) {
		super(handler, taskId);
		mContext = con;
		//Load channel data
		if (mChannelData.size() > 0)
			mChannelData.clear();
		mChannelData = channelData;
		// Set only for the batch form; the base task class reads it.
		mIgnoreIfExist = true;
	}
	
	/**
	 * Wraps a single id and URL in RssChannelData.
	 */
	public RssUpdateTask(Context con, Handler handler, int taskId, String channelUrl, int channelId) {
		this(con, handler, taskId, new RssChannelData(channelId, channelUrl));
	}
	
	@Override
	protected synchronized void doTaskInBackground() {
		mUpdateCount = 0;
		mValidateAddRSS = false;
		
		int cn = mChannelData.size();

		
		if (cn > 0) {
			for (int i = 0; i < cn; i++) {
				boolean isInsertDb = false;
				int channelId = mChannelData.get(i).channelId;
				String url = mChannelData.get(i).url;
				SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
				
				// Channels with no URL, or an id of 0 or below, are skipped without a fetch.
				if (url != null && url.length() > 0 && channelId > 0) {
					parse(url);
					if (mRssItemList.size() > 0) {
						Long maxPubDate = RssDbWrapper.getMaxPubDateByChannelId(db, channelId);
						int updCount = 0;
						for (RssItem rssItem : mRssItemList) {
							boolean isExist = false;
							// Dated items are new only when later than the newest stored date; an
							// undated item (pubDate 0) is new when no stored item of the channel
							// has the same URL. With a stored maximum of 1000, items dated 1500
							// and 0 (unseen URL) are inserted, and one dated 900 is skipped.
							if (rssItem.pubDate > maxPubDate || rssItem.pubDate == 0) {
								if (rssItem.pubDate == 0)
									isExist = checkItemExist(channelId, rssItem.url);
								
								if (!isExist) {
									RssDbWrapper.insertToChannelItem(db, channelId, rssItem.title, rssItem.url, rssItem.pubDate, rssItem.description, 0);
									isInsertDb = true;
									mUpdateCount++;
									updCount++;
								}
							}
						}
						// Only channels that gained items are reported and truncated.
						if (isInsertDb) {
							RssChannelUpdate.add(new RssChannelUpd(channelId, updCount));
							RssDbWrapper.truncateChannelItem(db, channelId);
						}

						if (mRssItemList.size() > 0)
							mRssItemList.clear();
					}

				}
			}
		}

		// The RSS_NOTIFICATION preference defaults to false, so without it nothing is posted.
		if (mUpdateCount > 0) {
			boolean show_rss_notice = PreferenceManager.getDefaultSharedPreferences(mContext).
					getBoolean(RSS_NOTIFICATION, false);
			showNotification(show_rss_notice);
		}

	}

	/**
	 * Appends one RssChannelData per row (columns _id and url) to the caller's list. An exception
	 * stops reading and is only printed, leaving earlier rows in the list; the cursor is closed in
	 * every case.
	 */
	public static void loadRssChannelData(Context context, ArrayList<RssChannelData> channelData) {
		Cursor allChannelData = null;
		try {
				allChannelData = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance().getUserDb());

				if (allChannelData.moveToFirst()) {
					int count = allChannelData.getCount();
					
					for (int i = 0; i < count; i++) {
						int channelId = allChannelData.getInt(allChannelData.getColumnIndex("_id"));
						String url = allChannelData.getString(allChannelData.getColumnIndex("url"));
						RssChannelData cd = new RssChannelData(channelId, url);
						channelData.add(cd);
						if (!allChannelData.moveToNext())
							break;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (allChannelData != null) {
					allChannelData.close();
				}
		}
	}
	
	public static int getUpdateCount() {
		return mUpdateCount;
	}
	
	public static void setValidateAddRSS(boolean f) {
		mValidateAddRSS = f;
	}

	public static boolean getValidateAddRSS() {
		return mValidateAddRSS;
	}
	
	/**
	 * Scans every stored item of the channel for an exact URL match; returns false when the
	 * channel has none or the query throws.
	 */
	private boolean checkItemExist(int channelId, String cmpUrl) {
		boolean ret = false;
		Cursor cItem = null;
		try
		{
			cItem = RssDbWrapper.getChannelItemByChannelId(BrowserDatabase.getInstance().getUserDb(), channelId);
			if (cItem.moveToFirst()) {

				do {

					String url = cItem.getString(cItem.getColumnIndex("url"));
					
					if (cmpUrl.equals(url)) {
						ret = true;
						break;
					}
				} while (cItem.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cItem != null) {

				cItem.close();
			}
		}
		return ret;
	}
	
	public static String getChannelTitle() {
		return mChannelTitle;
	}
	
	/**
	 * The title is the RSS manager title plus the count, e.g. "(3)" for three new items. The fixed
	 * notify id means each notification replaces the previous one, and tapping it opens
	 * RssActivity.
	 */
	private void showNotification(boolean show_rss_new) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean show_rss_notice = show_rss_new;
		if (show_rss_notice && !mValidateAddRSS) {
			StringBuilder bBuilder = new StringBuilder();
			bBuilder.append(mContext.getString(R.string.wg_rss_mgr_title).toString());
			if (mUpdateCount > 0) {
				bBuilder.append("(");
				bBuilder.append(mUpdateCount);
				bBuilder.append(")");
			}
			Context appContext = mContext;
			NotificationManager notificationManager = 
				(NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			CharSequence contentText = mContext.getString(R.string.wg_rss_notification);
		 	Intent notificationIntent = new Intent(mContext, RssActivity.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
	        
	        CharSequence tickerText = mContext.getString(R.string.wg_rss_mgr_title, contentText);
	        Notification notification = new Notification(R.drawable.list_rss_icon_new, bBuilder, System.currentTimeMillis());
	        
	        notification.setLatestEventInfo(mContext, bBuilder, contentText, contentIntent);
	        // Durations in milliseconds, alternating wait and vibrate: wait 100, vibrate 250, wait
	        // 100, vibrate 500.
	        notification.vibrate = new long[] { 100, 250, 100, 500};
	        notificationManager.notify(R.string.wg_rss_mgr_title, notification);
		}
	}

	/**
	 * Any string other than "wifi" or "auto_update" maps to Cancel; a null argument throws, since
	 * equals is called on it.
	 */
	public static RssAutoUpdateType getRssAutoUpdateType(String rssType){
		if(rssType.equals("wifi")){
			return RssAutoUpdateType.Wifi;
		}else if(rssType.equals("auto_update")){
			return RssAutoUpdateType.Auto_Update;
		}else{
			return RssAutoUpdateType.Cancel;
		}
	}
	
	/**
	 * Nothing runs when the network is down or the setting is Cancel. On Wi-Fi both Wifi and
	 * Auto_Update start the task; on mobile only Auto_Update does. The setting defaults to "wifi".
	 */
	public static void updateRss(Context con){
		int status = AppUtils.getNetworkState(con);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		String rssTypeString = prefs.getString("rss_auto_update_settings", "wifi");
		RssAutoUpdateType rssType = getRssAutoUpdateType(rssTypeString);		
		if(status != AppUtils.NETWORK_STATE_NOT_CONNECTED){
			if(!cancelAutoUpdate(rssType)){
				if(status == AppUtils.NETWORK_STATE_CONNECT_WITH_WIF){
					if (wifiAutoUpdate(rssType) || autoUpdate(rssType)) {
						MxTaskManager.getInstance().executeTask(8388612);
					}
				}else if(status == AppUtils.NETWORK_STATE_CONNECT_WITH_MOBILE){
					if(autoUpdate(rssType)){
						MxTaskManager.getInstance().executeTask(8388612);
						return;
					}
				}
			}
		}
	}
	
	private static boolean cancelAutoUpdate(RssAutoUpdateType rssType){
		if(rssType == RssAutoUpdateType.Cancel){
			return true;
		}
		return false;
	}
	private static boolean wifiAutoUpdate(RssAutoUpdateType rssType){
		if(rssType == RssAutoUpdateType.Wifi){
			return true;
		}
		return false;
	}
	private static boolean autoUpdate(RssAutoUpdateType rssType){
		if(rssType == RssAutoUpdateType.Auto_Update){
			return true;
		}
		return false;
	}
	
	/**
	 * Null or empty URLs are ignored; surrounding whitespace is trimmed before fetching.
	 */
	private void parse(String url) {

		if (url == null || url.equals(""))
			return;

		url = url.trim();
		readRssByHttpClient(url);

	}
	
	/**
	 * A null body leaves mRssItemList untouched. Network, parser and date errors are printed and
	 * end that feed, keeping any items parsed before the failure.
	 */
	private void readRssByHttpClient(String url) {
		byte[] j;
		try {
			j = new MxHttpClient().getBody(url);
			if (j != null)				
				parseRSS(new ByteArrayInputStream(j));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Walks the events once: an item start tag resets the four fields, title, link, pubDate and
	 * description start tags read the following text event, and an item end tag appends an RssItem
	 * built from the current values.
	 */
	private synchronized void parseRSS(InputStream stream) throws IOException, 
		XmlPullParserException, ParseException {
		
		boolean getTitle = false;
		String title = "";
		String link = "";
		Long pubDate = (long) 0;
		String description = "";
		
		XmlPullParser xmlPull = Xml.newPullParser();
		xmlPull.setInput(stream, null);
		
		int eventCode = xmlPull.getEventType();
		
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			String tag;
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				// Clearing here means each call holds only the current feed's items.
				if (mRssItemList.size() > 0)
					mRssItemList.clear();

				mChannelTitle = "";
				break;
				
			case XmlPullParser.START_TAG:
				tag = xmlPull.getName();
				
				if (tag.equalsIgnoreCase("item")) {
					title = "";
					link = "";
					pubDate = (long) 0;
					description = "";
				} 
				else if (tag.equalsIgnoreCase("title")) {
					xmlPull.next();
					title = xmlPull.getText();
					// The first title in the document, normally the channel's own, becomes
					// mChannelTitle.
					if (!getTitle) {
						getTitle = true;
						mChannelTitle = title;
					}
				}
				else if (tag.equalsIgnoreCase("link")) {
					xmlPull.next();
					// A link replaces the current value only when non-empty text follows the tag.
					if (xmlPull.getText() != null)
						if (xmlPull.getText().length() > 0)
							link = xmlPull.getText();
				}
				else if (tag.equalsIgnoreCase("pubDate")) {

					xmlPull.next();
					String pub_date = xmlPull.getText();
					if (pub_date != null) {
						if (pub_date.length() > 0) {
							// Endings GMT, EST, PST, UTC, 0800 or 0000 select the US pattern;
							// anything else is tried against the numeric pattern. A failed parse
							// sets pubDate to 0, which doTaskInBackground treats as undated.
							if (pub_date.endsWith("GMT") || pub_date.endsWith("EST") 
							|| pub_date.endsWith("0800") || pub_date.endsWith("0000")
							|| pub_date.endsWith("PST") || pub_date.endsWith("UTC")) {
								try {
									pubDate = mSdfUS.parse(pub_date).getTime();
								} catch (ParseException e) {
									pubDate = (long) 0;
								}
							}else  {
								try {
									pubDate = mSdfCN.parse(pub_date).getTime();
								} catch (Exception e) {
									pubDate = (long) 0;
									e.printStackTrace();
								}
							}
						}else pubDate = (long) 0;
					}else pubDate = (long) 0; 
				}
				else if (tag.equalsIgnoreCase("description")) {
					xmlPull.next();
					description = xmlPull.getText();
				}
				break;
			case XmlPullParser.END_TAG:
				tag = xmlPull.getName();
				
				if (tag.equalsIgnoreCase("item")) {
					RssItem item = new RssItem(title, link, pubDate, description);
					mRssItemList.add(item);
				}
				break;
			}
			eventCode = xmlPull.next();
		}
	}
}
