/*
 * Builds RemoteViews for the RSS home-screen widget and passes widget lifecycle events on to
 * RssUpdateService. onUpdate gives the widget ids to the service and starts it. onReceive does the
 * same with the weather widget's ids when the weather action arrives. onDisabled cancels the
 * service's alarm and stops the service. The two static updateAppWidget overloads fill text and
 * click targets from a RssWidgetItemData: one uses an RSS-only layout, the other adds a weather
 * panel. Both show a connecting message when the item is null.
 */
package com.mx.garralia.rss;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.rss.RssDataStructure.RssWidgetItemData;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.DateUtil;

public class RssWidget extends AppWidgetProvider {
    
    /**
     * The ids are stored before the service is started so they are in place when it runs.
     * startService on a service that is already running delivers another start command rather than
     * creating a second instance.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetMgr, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetMgr, appWidgetIds);
        RssUpdateService.updateAppWidgetIds(appWidgetIds);
        Intent updateServiceInt = new Intent(context, RssUpdateService.class);
        context.startService(updateServiceInt);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDisabled and
        // the other callbacks, so the weather handling below runs in addition to that dispatch.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
        // Ids are fetched on every broadcast but are used only when the action matches below.
        // getAppWidgetIds returns an empty array when no such widget is placed.
        ComponentName componentName = new ComponentName(context, "com.mx.widgets.weather.weatherWidget");
        int[] weatherWidgetIds = appWidgetMgr.getAppWidgetIds(componentName);
        String intentAction = intent.getAction();
        if ("com.mx.garralia.weather".equals(intentAction)) {
            RssUpdateService.updateAppWidgetIds(weatherWidgetIds);
            Intent intentUpdWeather = new Intent(context, RssUpdateService.class);
            intentUpdWeather.setAction("com.mx.garralia.weather");
            context.startService(intentUpdWeather);
        }
    }
    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    
    /**
     * Runs when the last instance of this widget is removed. The service's alarm is cancelled,
     * then the service itself is stopped.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        RssUpdateService.cancelAlarm();
        Intent updateServiceInt = new Intent(context, RssUpdateService.class);
        context.stopService(updateServiceInt);
    }

    /**
     * Builds the RSS-only layout. A null or empty title or description leaves that view as the
     * layout defines it, because RemoteViews carries only the setters that are actually called.
     */
    public static RemoteViews updateAppWidget(Context context, RssWidgetItemData itemData) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wg_only_rss);     
        if (null != itemData) { 
            Long pubDate = itemData.pubDate;
            if(pubDate == 0){
                views.setTextViewText(R.id.wg_rss_date, "");
            }else{
                views.setTextViewText(R.id.wg_rss_date, DateUtil.formatDate(context, pubDate));// 允許只顯示数据，不顯示发布时间
            }
            if(itemData.title != null && !itemData.title.equals("")){
                views.setTextViewText(R.id.wg_olny_rss_title, itemData.title.replace("\\s*", "").trim());
            }
            if(itemData.description != null && !itemData.description.equals("") ){
                views.setTextViewText(R.id.wg_olny_rss_description, Html.fromHtml(itemData.description).toString().replace("\\s*", "").trim());
            }
            Intent rssChannelListInt = new Intent(context, RssActivity.class);
            rssChannelListInt.setAction("com.mx.rsswidget.OPEN_RSS_CHANNEL_LIST");
            rssChannelListInt.putExtra("channel_id", itemData.id);
            rssChannelListInt.putExtra("position", itemData.position);
            // Android ignores extras when matching PendingIntents. With request code 0 and
            // FLAG_UPDATE_CURRENT, this call overwrites the channel_id and position of any earlier
            // PendingIntent with the same action and target, so all matching taps carry the latest
            // values.
            PendingIntent rssChannelListPDInt = PendingIntent.getActivity(context, 0, rssChannelListInt, PendingIntent.FLAG_UPDATE_CURRENT);
            // id 0 marks a help entry that has no real channel (the updater sets 0 for help
            // items). Taps then open RssActivity with no action or extras instead of a channel
            // list.
            if(itemData.id != 0){
                views.setOnClickPendingIntent(R.id.wg_olny_rss_title, rssChannelListPDInt);
                views.setOnClickPendingIntent(R.id.wg_olny_rss_description, rssChannelListPDInt);
            }else{
                Intent rssMgrInt = new Intent(context, RssActivity.class);
                PendingIntent rssMgrPdInt = PendingIntent.getActivity(context, 0, rssMgrInt, 0);
                views.setOnClickPendingIntent(R.id.wg_olny_rss_title, rssMgrPdInt);
                views.setOnClickPendingIntent(R.id.wg_olny_rss_description, rssMgrPdInt); 
            }
        } else {
            // Null item data means nothing is loaded yet. The connecting text is shown and the
            // date is blanked, and this branch sets no click target in this layout.
            views.setTextViewText(R.id.wg_olny_rss_title, context.getString(R.string.wg_rss_connecting));
            views.setTextViewText(R.id.wg_olny_rss_description, context.getString(R.string.wg_rss_progress_dialog_tip));
            views.setTextViewText(R.id.wg_rss_date, "");
        }
        return views;
    }
    
    /**
     * Builds the combined RSS and weather layout. weather must be non-null. When index 0 is set,
     * indices 0 to 2 fill the city, temperature and info views and bm is drawn as the icon.
     * Otherwise index 3 is read instead.
     */
    public static RemoteViews updateAppWidget(Context context, RssWidgetItemData itemData,
            String[] weather, Bitmap bm) {
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wg_rss);
        Intent rssChannelListInt = new Intent(context, RssActivity.class);
        if (null != itemData) {
            if(itemData.title != null && !itemData.title.equals("")){
                views.setTextViewText(R.id.wg_rss_title, itemData.title.replace("\\s*", "").trim());
            }
            if(itemData.description != null && !itemData.description.equals("") ){
                views.setTextViewText(R.id.wg_rss_description, Html.fromHtml(itemData.description).toString().replace("\\s*", "").trim());
            }
            rssChannelListInt.setAction("com.mx.rsswidget.OPEN_RSS_CHANNEL_LIST");
            rssChannelListInt.putExtra("channel_id", itemData.id);
            rssChannelListInt.putExtra("position", itemData.position);
            PendingIntent rssChannelListPDInt = PendingIntent.getActivity(context, 0, rssChannelListInt, PendingIntent.FLAG_UPDATE_CURRENT);
            if(itemData.id != 0){
                // Unlike the RSS-only layout, the whole RSS area is clickable as well as the title
                // and description.
                views.setOnClickPendingIntent(R.id.wg_rss_layout, rssChannelListPDInt);
                views.setOnClickPendingIntent(R.id.wg_rss_title, rssChannelListPDInt);
                views.setOnClickPendingIntent(R.id.wg_rss_description, rssChannelListPDInt);
            }else{
                Intent rssMgrInt = new Intent(context, RssActivity.class);
                PendingIntent rssMgrPdInt = PendingIntent.getActivity(context, 0, rssMgrInt, 0);
                views.setOnClickPendingIntent(R.id.wg_rss_layout, rssMgrPdInt);
                views.setOnClickPendingIntent(R.id.wg_rss_title, rssMgrPdInt); 
                views.setOnClickPendingIntent(R.id.wg_rss_description, rssMgrPdInt); 
            }
        } else {
            // With no item, a tap opens RssActivity with a different action and a network_error
            // extra. Flag 0 returns any existing matching PendingIntent unchanged, so its earlier
            // extras are kept.
            rssChannelListInt.setAction("com.mx.rssreader");
            rssChannelListInt.putExtra("network_error", true);
            PendingIntent rssChannelListPDInt = PendingIntent.getActivity(context, 0, rssChannelListInt, 0);
            views.setTextViewText(R.id.wg_rss_title, context.getString(R.string.wg_rss_connecting));
            views.setTextViewText(R.id.wg_rss_description, context.getString(R.string.wg_rss_progress_dialog_tip));
            views.setOnClickPendingIntent(R.id.wg_rss_layout, rssChannelListPDInt);
            views.setOnClickPendingIntent(R.id.wg_rss_title, rssChannelListPDInt);
            views.setOnClickPendingIntent(R.id.wg_rss_description, rssChannelListPDInt);
        }
        // The weather panel always opens the browser on weather.html under the configured weather
        // URL, whatever the RSS state.
        Intent weatherChannelIntent = new Intent(context, MxBrowserActivity.class);
        weatherChannelIntent.setAction("com.mx.garralia.weather");
        weatherChannelIntent.setData(Uri.parse(MxBrowserProperties.getInstance()
                .getWeatherUrl()
                + "/weather.html"));
        PendingIntent weatherChannelPDInt = PendingIntent.getActivity(context, 0,
                weatherChannelIntent, 0);
        views.setOnClickPendingIntent(R.id.wg_weather_layout, weatherChannelPDInt);
        if (weather[0] != null) {
            views.setImageViewBitmap(R.id.wg_weather_icon, bm);
            views.setTextViewText(R.id.wg_weather_city, weather[0]);
            views.setTextViewText(R.id.wg_weather_temp, weather[1]);
            views.setTextViewText(R.id.wg_weather_info, weather[2]);
        } else if (weather[3] != null) {
            views.setTextViewText(R.id.wg_weather_temp, weather[3]);
        }
        return views;
    }
}
