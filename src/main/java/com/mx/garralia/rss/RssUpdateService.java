/*
 * Refreshes every RssWidget instance on a background thread, then sets an alarm that starts this
 * service again. onStart puts the widget ids known to AppWidgetManager into a static queue guarded
 * by mLock. It starts at most one worker thread at a time, which mThreadRunning tracks. run drains
 * the queue and builds RemoteViews from the loaded channel data. When the language code contains
 * "zh", run also fetches today's weather into the static weatherData array and bitmap bm, and
 * passes both into each widget update, then schedules an RTC_WAKEUP alarm that sends the update
 * action back to this service.
 */
package com.mx.garralia.rss;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.widgets.weather.Weather;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RssUpdateService extends Service implements Runnable {
	/**
	 * Ids waiting to be redrawn; onStart callers and the worker thread both touch it, so every
	 * access goes through mLock.
	 */
	private static Queue<Integer> mAppWidgetIds = new LinkedList<Integer>();
	/**
	 * True while a worker is draining the queue; it is set under mLock when a thread starts and
	 * cleared only by hasMoreUpdates once the queue is empty, so no second thread is spawned
	 * meanwhile.
	 */
	private static boolean mThreadRunning = false;
	private static Object mLock = new Object();
	/**
	 * Alarm delay in milliseconds, parsed in run: 6000 sets the next wake-up six seconds after a
	 * pass ends.
	 */
	private static final String UPDATE_TIMER = "6000";
	private static PendingIntent mPending;
	private static AlarmManager mAlarm;
	private static Bitmap bm = null;
	/**
	 * Slots read by the widget layout: 0 city name, 1 temperature text, 2 weather description, 3
	 * status message (loading, failure or network error); they are static, so values persist
	 * between passes.
	 */
	private static String[] weatherData = new String[4];

	private RssWidgetUpdate mRssWgUpdate = new RssWidgetUpdate();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Ids are appended in order and duplicates are kept, so an id listed twice is redrawn twice.
	 */
	public static void updateAppWidgetIds(int[] appWidgetIds) {
		synchronized (mLock) {
			for (int appWidgetId : appWidgetIds) {
				mAppWidgetIds.add(appWidgetId);
			}
		}
	}

	/**
	 * The queue is peeked first because poll on an empty queue yields null, which would throw when
	 * unboxed to int; callers get 0 instead.
	 */
	public int getNextWidgetId() {
		synchronized (mLock) {
			if (mAppWidgetIds.peek() == null) {
				return 0;
			} else {
				return mAppWidgetIds.poll();
			}
		}
	}

	/**
	 * Does nothing until run has scheduled an alarm, since both fields are set only there.
	 */
	public static void cancelAlarm() {
		if (mAlarm != null && mPending != null)
			mAlarm.cancel(mPending);
	}

	/**
	 * The flag is cleared under the same lock as the emptiness check, so an id queued after this
	 * returns false makes onStart start a new thread rather than wait for one that is ending.
	 */
	private boolean hasMoreUpdates() {
		synchronized (mLock) {
			boolean result = !mAppWidgetIds.isEmpty();
			if (!result) {
				mThreadRunning = false;
			}
			return result;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MxBrowserProperties.getInstance().init(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent != null) {
			if ("com.mx.rsswidget.RSS_WIDGET_UPDATE".equals(intent.getAction())) {
				AppWidgetManager awm = AppWidgetManager.getInstance(this);
				updateAppWidgetIds(awm.getAppWidgetIds(new ComponentName(this,
						RssWidget.class)));
			} else if ("com.mx.garralia.weather".equals(intent.getAction())) {
				AppWidgetManager awm = AppWidgetManager.getInstance(this);
				updateAppWidgetIds(awm.getAppWidgetIds(new ComponentName(this,
						RssWidget.class)));
				synchronized (mLock) {
					if (!mThreadRunning) {
						mThreadRunning = true;
						new Thread(this).start();
					}
				}
			}
		}

		// The flag is tested and set under one lock, so concurrent starts launch a single thread.
		synchronized (mLock) {
			if (!mThreadRunning) {
				mThreadRunning = true;
				new Thread(this).start();
			}
		}
	}

	/**
	 * Returns true only when the first result element parses to 0 and slots 0–2 are filled. With
	 * no city id, slot 3 gets the manager title; a nonzero or unparsable code gets the
	 * loading-failure text; an empty result returns false without touching weatherData.
	 */
	public boolean getTodayWeatherInfo() {
		boolean ret = false;
		Weather weatherData = new Weather();
		String cityId = weatherData.GetCityId();
		if (cityId.length() != 0) {
			List<String> result = weatherData.getWeatherInfoByCityId(Integer
					.parseInt(cityId));
			if (result.size() == 0) {
				return ret;
			}
			// Starts at -1 so an unparsable status field falls into the failure branch.
			int iError = -1;
			try {
				iError = Integer.parseInt(result.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (iError == 0) {
				Weather.WeatherInfo weatherInfoToday = weatherData.getTodayWeatherInfo(result);
				Weather.WeatherInfoDetail weatherInfoTomorrow = weatherData.getWeatherInfoByDay(2, result);
				
				// Icons are cached on disk under MX_DATA_DIR by weather id: an existing file is
				// loaded, otherwise the icon is fetched from the weather server's icon path, saved
				// there and used; on failure bm keeps its previous bitmap.
				String imgUrl = MxBrowserProperties.MX_DATA_DIR + "/weather_"+weatherInfoToday.WeatherID+".png";
				try{
					File f = new File(imgUrl);
					if(f.exists()){
						BitmapDrawable drawable = null;
						drawable = (BitmapDrawable)AppUtils.loadDrawable(imgUrl);
						bm = drawable.getBitmap();     						
					}else{
						try{
							String strImgUrl = MxBrowserProperties.getInstance().getWeatherUrl() + "/icon/"
								+ weatherInfoToday.WeatherID + ".png";						
							BitmapDrawable drawable = null;
							drawable = (BitmapDrawable)AppUtils.loadDrawable(strImgUrl);
							AppUtils.saveBitmapToFile(drawable.getBitmap(), imgUrl);
							bm = drawable.getBitmap();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					} 
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// Built from day 2 of the result, with TemperatureTo written before
				// TemperatureFrom.
				String s = "";
				s = weatherInfoTomorrow.TemperatureTo + " ~ "
						+ weatherInfoTomorrow.TemperatureFrom + " \u2103"; // 这里表示温度单位

				RssUpdateService.weatherData[0] = weatherInfoToday.CityName;
				RssUpdateService.weatherData[1] = s;
				RssUpdateService.weatherData[2] = weatherInfoTomorrow.WeatherDescriptionTotal;
				ret = true;
			}else{
				RssUpdateService.weatherData[3] = getResources().getString(R.string.wg_weather_loading_fail);
			}
		}else{
			RssUpdateService.weatherData[3] = getResources().getString(R.string.wg_weather_mgr_title);
		}
		return ret;
	}

	public void run() {
		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		String view = MxBrowserProperties.getInstance().getLanguageCode();
		
		RemoteViews rv;
		if (view.contains("zh")) {
			// Taken before the loop, so this widget gets the two early redraws below; with an
			// empty queue the id is 0.
			int appWidgetId = getNextWidgetId();
			if(AppUtils.isNetworkAvailable(this)){
				
				// Shown in the first redraw, before getTodayWeatherInfo does its network work.
				RssUpdateService.weatherData[3] = getResources().getString(R.string.wg_weather_loading);
								
				try {
					rv = RssWidget.updateAppWidget(this,
							mRssWgUpdate.loadChannelData(this), weatherData, bm);
	
					if (rv != null) {
						awm.updateAppWidget(appWidgetId, rv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The boolean result is not needed, since slot 3 or slots 0–2 already carry the
				// outcome for the redraw below.
				getTodayWeatherInfo();
			}else{
				RssUpdateService.weatherData[3] = getResources().getString(R.string.network_error);
			}			

			try {
				rv = RssWidget.updateAppWidget(this,
						mRssWgUpdate.loadChannelData(this), weatherData, bm);

				if (rv != null) {
					awm.updateAppWidget(appWidgetId, rv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each remaining widget reloads channel data; the loop ends when hasMoreUpdates clears
			// mThreadRunning.
			while (hasMoreUpdates()) {
				appWidgetId = getNextWidgetId();
				try {
					rv = RssWidget.updateAppWidget(this,
							mRssWgUpdate.loadChannelData(this), weatherData, bm);
					if (rv != null)
						awm.updateAppWidget(appWidgetId, rv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			while (hasMoreUpdates()) {
				int appWidgetId = getNextWidgetId();
				try {
					rv = RssWidget.updateAppWidget(this,
							mRssWgUpdate.loadChannelData(this));

					if (rv != null) {
						awm.updateAppWidget(appWidgetId, rv);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The alarm delivers the RSS update action to this service, whose onStart requeues all
		// widget ids. Request code 0 with no flags makes getService return the matching existing
		// PendingIntent, so AlarmManager.set replaces the earlier alarm instead of adding one.
		Intent updateIntent = new Intent("com.mx.rsswidget.RSS_WIDGET_UPDATE");
		updateIntent.setClass(this, RssUpdateService.class);

		mPending = PendingIntent.getService(this, 0, updateIntent, 0);
		Time time = new Time();
		time.set(System.currentTimeMillis()
				+ Long.parseLong(UPDATE_TIMER));
		long updateTime = time.toMillis(true);

		mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		mAlarm.set(AlarmManager.RTC_WAKEUP, updateTime, mPending);
	}
}
